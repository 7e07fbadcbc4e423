// Stand-in for the Urban Airship SDK's Google Play helpers, which no registry serves.
package com.urbanairship.google;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import com.urbanairship.UAirship;

public class PlayServicesUtils {
  /** Whether the Play Store app is installed (false before UAirship has an application). */
  public static boolean isGooglePlayStoreAvailable() {
    Context context = UAirship.getApplicationContext();
    if (context == null) {
      return false;
    }
    try {
      context.getPackageManager().getPackageInfo("com.android.vending", 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Urban Airship shows Google's dialog here when Play services need an update; the stand-in does
   * not check Play services, so it has no error to show.
   */
  public static void handleAnyPlayServicesError(Activity activity) {}
}
