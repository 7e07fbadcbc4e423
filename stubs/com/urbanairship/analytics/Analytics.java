// Stand-in for the Urban Airship SDK's activity tracking, which no registry serves: no analytics are
// recorded or uploaded. The app never calls UAirship.takeOff, so the first tracked activity's
// application takes off.
package com.urbanairship.analytics;

import android.app.Activity;
import com.urbanairship.UAirship;

public class Analytics {
  public static void activityStarted(Activity activity) {
    if (!UAirship.isFlying()) {
      UAirship.takeOff(activity.getApplication());
    }
  }

  public static void activityStopped(Activity activity) {}
}
