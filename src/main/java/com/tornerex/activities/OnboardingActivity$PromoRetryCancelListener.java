/*
 * Cancel-button handler for the failed-promo dialog. Giving up on the code moves onboarding
 * forward through onSkip, the same call the next button makes.
 */
package com.tornerex.activities;

import android.content.DialogInterface;

class OnboardingActivity$PromoRetryCancelListener implements DialogInterface.OnClickListener {
  final OnboardingActivity activity;
  
   OnboardingActivity$PromoRetryCancelListener(OnboardingActivity activity) {
    this.activity = activity;
  }

  @Override
public void onClick(DialogInterface dialog, int which) {
    activity.onSkip();
  }
}
