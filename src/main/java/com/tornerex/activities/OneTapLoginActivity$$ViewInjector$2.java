/*
 * Click listener that forwards a click on the sign-in view to OneTapLoginActivity.signIn, ignoring
 * the view.
 */
package com.tornerex.activities;

import android.view.View;

final class OneTapLoginActivity$$ViewInjector$2 implements View.OnClickListener {
  final OneTapLoginActivity activity;
  
   OneTapLoginActivity$$ViewInjector$2(OneTapLoginActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View view) {
    activity.signIn();
  }
}
