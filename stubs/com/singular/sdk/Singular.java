// Stand-in for the Singular attribution SDK, which no registry serves: keeps the session config, the
// custom user id, the FCM token and the install referrer on this device; no Singular server is
// contacted, so no deferred deep link ever comes back.
package com.singular.sdk;

import android.content.Context;

public class Singular {
  private static volatile SingularConfig sConfig;
  private static volatile String sCustomUserId;
  private static volatile String sFcmDeviceToken;
  private static volatile String sInstallReferrer;

  /** Each call starts a session with this config, replacing the earlier one. */
  public static boolean init(Context context, SingularConfig config) {
    if (context == null || config == null) {
      return false;
    }
    sConfig = config;
    return true;
  }

  public static void setCustomUserId(String customUserId) {
    sCustomUserId = customUserId;
  }

  public static void setFCMDeviceToken(String fcmDeviceToken) {
    sFcmDeviceToken = fcmDeviceToken;
  }

  static void setInstallReferrer(String referrer) {
    sInstallReferrer = referrer;
  }

  public static SingularConfig getConfig() {
    return sConfig;
  }

  public static String getCustomUserId() {
    return sCustomUserId;
  }

  public static String getFCMDeviceToken() {
    return sFcmDeviceToken;
  }

  public static String getInstallReferrer() {
    return sInstallReferrer;
  }
}
