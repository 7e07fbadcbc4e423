// Stand-in for the Singular SDK's install referrer receiver, which no registry serves: keeps the
// referrer of an INSTALL_REFERRER broadcast for the session (Singular.getInstallReferrer).
package com.singular.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SingularInstallReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent != null && "com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
      String referrer = intent.getStringExtra("referrer");
      if (referrer != null) {
        Singular.setInstallReferrer(referrer);
      }
    }
  }
}
