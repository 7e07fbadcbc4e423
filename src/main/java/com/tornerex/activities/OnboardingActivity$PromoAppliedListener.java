/*
 * OK-button handler for the promo-applied dialog. Closing the dialog moves onboarding forward
 * through onSkip, to the next step or to the finish.
 */
package com.tornerex.activities;

import android.content.DialogInterface;

class OnboardingActivity$PromoAppliedListener implements DialogInterface.OnClickListener {
  final OnboardingActivity activity;
  
   OnboardingActivity$PromoAppliedListener(OnboardingActivity activity) {
    this.activity = activity;
  }

  @Override
public void onClick(DialogInterface dialog, int which) {
    activity.onSkip();
  }
}
