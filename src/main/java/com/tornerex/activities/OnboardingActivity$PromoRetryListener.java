/*
 * Try-again handler for the failed-promo dialog. It re-enables the apply control on the registered
 * promo fragment so another code can be sent. It does nothing when no fragment has registered.
 */
package com.tornerex.activities;

import android.content.DialogInterface;

class OnboardingActivity$PromoRetryListener implements DialogInterface.OnClickListener {
  final OnboardingActivity activity;
  
   OnboardingActivity$PromoRetryListener(OnboardingActivity activity) {
    this.activity = activity;
  }

  @Override
public void onClick(DialogInterface dialog, int which) {
    if (activity.promoCodeFragment != null) {
      activity.promoCodeFragment.setApplyEnabled(true);
    }
  }
}
