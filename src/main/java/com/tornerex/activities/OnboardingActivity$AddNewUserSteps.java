/*
 * Runnable for a recently created user that appends onboarding steps to the activity's adapter and
 * then advances the pager.
 */
package com.tornerex.activities;

import android.text.TextUtils;

import com.tornerex.domain.model.user.User;

class OnboardingActivity$AddNewUserSteps implements Runnable {
  final OnboardingActivity activity;
  final User user;
  final String displayCountry;
  
   OnboardingActivity$AddNewUserSteps(OnboardingActivity activity, User user, String displayCountry) {
    this.activity = activity;
    this.user = user;
    this.displayCountry = displayCountry;
  }

  @Override
public void run() {
    activity.adapter.addPromoStep();
    if (user != null) {
      if (TextUtils.isEmpty(user.getCountry())
          || !user.getCountry().equals(displayCountry)) {
        activity.adapter.addSelectCountryStep();
      }
    }
    // The adapter is refreshed before onSkip so that onSkip's getCount check sees the appended
    // steps and moves onto them instead of finishing.
    activity.adapter.notifyDataSetChanged();
    activity.onSkip();
  }
}
