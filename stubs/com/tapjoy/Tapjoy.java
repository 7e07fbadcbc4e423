// Stand-in for the Tapjoy offerwall/ad SDK, which no registry serves: connect succeeds for any SDK
// key without a server, and no ad content ever becomes available.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import java.util.Hashtable;

public class Tapjoy {
  private static volatile boolean sConnected;
  private static volatile String sUserId;
  private static volatile Activity sActivity;

  /** A blank SDK key fails the connection; any other connects. Listeners are called at once. */
  public static boolean connect(Context context, String sdkKey, Hashtable<String, Object> connectFlags,
      TJConnectListener listener) {
    sConnected = sdkKey != null && !sdkKey.trim().isEmpty();
    if (listener != null) {
      if (sConnected) {
        listener.onConnectSuccess();
      } else {
        listener.onConnectFailure();
      }
    }
    return sConnected;
  }

  public static boolean isConnected() {
    return sConnected;
  }

  public static void setUserID(String userId) {
    sUserId = userId;
  }

  /** The activity content would be shown over. */
  public static void setActivity(Activity activity) {
    sActivity = activity;
  }

  public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
    return new TJPlacement(placementName, listener);
  }
}
