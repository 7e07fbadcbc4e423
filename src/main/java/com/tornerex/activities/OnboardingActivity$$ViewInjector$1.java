/*
 * Click listener that forwards a click on the back button view to OnboardingActivity.onBackClick,
 * passing the clicked view along.
 */
package com.tornerex.activities;

import android.view.View;

final class OnboardingActivity$$ViewInjector$1 implements View.OnClickListener {
  final OnboardingActivity activity;
  
   OnboardingActivity$$ViewInjector$1(OnboardingActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View view) {
    activity.onBackClick(view);
  }
}
