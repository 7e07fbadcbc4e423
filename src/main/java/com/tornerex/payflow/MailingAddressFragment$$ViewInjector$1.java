/*
 * Forwards the zip code field's editor action to MailingAddressFragment.handleEditorAction and
 * returns its result, so the field learns whether the action was consumed.
 */
package com.tornerex.payflow;

import android.view.KeyEvent;
import android.widget.TextView;

final class MailingAddressFragment$$ViewInjector$1 implements TextView.OnEditorActionListener {
  final MailingAddressFragment fragment;

  MailingAddressFragment$$ViewInjector$1(MailingAddressFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    return fragment.handleEditorAction(view, actionId, event);
  }
}
