/*
 * Forwards each click on its view to the fragment's onInviteClicked, which opens the
 * invite-friends screen.
 */
package com.tornerex.fragments;

import android.view.View;

final class PromoCodeEntryFragment$$ViewInjector$2 implements View.OnClickListener {
  final PromoCodeEntryFragment target;

  PromoCodeEntryFragment$$ViewInjector$2(PromoCodeEntryFragment target) {
    this.target = target;
  }

  @Override
  public void onClick(View v) {
    target.onInviteClicked(v);
  }
}
