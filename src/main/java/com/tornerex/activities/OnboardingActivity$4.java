package com.tornerex.activities;

import android.content.DialogInterface;

/**
 * Cancel on the promo retry dialog. It skips the promo page.
 */
class OnboardingActivity$4 implements DialogInterface.OnClickListener {
  final OnboardingActivity activity;
  
   OnboardingActivity$4(OnboardingActivity activity) {
    this.activity = activity;
  }

  @Override
public void onClick(DialogInterface dialog, int which) {
    activity.onSkip();
  }
}
