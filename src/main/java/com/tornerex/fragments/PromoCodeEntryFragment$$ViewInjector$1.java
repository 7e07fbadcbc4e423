/*
 * Forwards each click on its view to PromoCodeEntryFragment.onApplyClicked, passing the clicked
 * view along.
 */
package com.tornerex.fragments;

import android.view.View;

final class PromoCodeEntryFragment$$ViewInjector$1 implements View.OnClickListener {
  final PromoCodeEntryFragment target;

  PromoCodeEntryFragment$$ViewInjector$1(PromoCodeEntryFragment target) {
    this.target = target;
  }

  @Override
  public void onClick(View v) {
    target.onApplyClicked(v);
  }
}
