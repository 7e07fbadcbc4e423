/*
 * Click listener that forwards a click on the next button view to OnboardingActivity.onNextClick,
 * passing the clicked view along.
 */
package com.tornerex.activities;

import android.view.View;

final class OnboardingActivity$$ViewInjector$2 implements View.OnClickListener {
  final OnboardingActivity activity;
  
   OnboardingActivity$$ViewInjector$2(OnboardingActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View view) {
    activity.onNextClick(view);
  }
}
