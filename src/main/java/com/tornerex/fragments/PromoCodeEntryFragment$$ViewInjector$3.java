/*
 * Forwards each click on its view to the fragment's onDoneClicked, which tells the onboarding
 * controller to skip.
 */
package com.tornerex.fragments;

import android.view.View;

final class PromoCodeEntryFragment$$ViewInjector$3 implements View.OnClickListener {
  final PromoCodeEntryFragment target;

  PromoCodeEntryFragment$$ViewInjector$3(PromoCodeEntryFragment target) {
    this.target = target;
  }

  @Override
  public void onClick(View v) {
    target.onDoneClicked(v);
  }
}
