/*
 * Click listener that forwards a click on the switch-user view to OneTapLoginActivity.switchUser,
 * ignoring which view was clicked.
 */
package com.tornerex.activities;

import android.view.View;

final class OneTapLoginActivity$$ViewInjector$1 implements View.OnClickListener {
  final OneTapLoginActivity activity;
  
   OneTapLoginActivity$$ViewInjector$1(OneTapLoginActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View view) {
    activity.switchUser();
  }
}
