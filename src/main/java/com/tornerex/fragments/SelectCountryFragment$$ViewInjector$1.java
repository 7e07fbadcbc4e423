/*
 * Forwards each click on its view to SelectCountryFragment.onContinueClicked and drops the view
 * argument, since that method takes none.
 */
package com.tornerex.fragments;

import android.view.View;

final class SelectCountryFragment$$ViewInjector$1 implements View.OnClickListener {
  final SelectCountryFragment target;

  SelectCountryFragment$$ViewInjector$1(SelectCountryFragment target) {
    this.target = target;
  }

  @Override
  public void onClick(View v) {
    target.onContinueClicked();
  }
}
