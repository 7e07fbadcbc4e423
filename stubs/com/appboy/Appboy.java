// Stand-in for the Braze (Appboy) Android SDK, which no registry serves: keeps the current user, the
// push token and the custom notification factory on this device; no Braze server is contacted.
package com.appboy;

import android.content.Context;

public class Appboy {
  private static Appboy sInstance;
  private static volatile IAppboyNotificationFactory sCustomNotificationFactory;

  private volatile AppboyUser mCurrentUser = new AppboyUser(null);
  private volatile String mPushToken;

  private Appboy() {}

  public static synchronized Appboy getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new Appboy();
    }
    return sInstance;
  }

  /** The factory the push handling in AppboyNotificationUtils builds notifications with. */
  public static void setCustomAppboyNotificationFactory(IAppboyNotificationFactory factory) {
    sCustomNotificationFactory = factory;
  }

  public static IAppboyNotificationFactory getCustomAppboyNotificationFactory() {
    return sCustomNotificationFactory;
  }

  /** A null or empty id is ignored, as Braze does; the same id again keeps the current user. */
  public void changeUser(String userId) {
    if (userId == null || userId.isEmpty() || userId.equals(mCurrentUser.getUserId())) {
      return;
    }
    mCurrentUser = new AppboyUser(userId);
  }

  public AppboyUser getCurrentUser() {
    return mCurrentUser;
  }

  public void registerAppboyPushMessages(String registrationId) {
    mPushToken = registrationId;
  }

  public String getAppboyPushMessageRegistrationId() {
    return mPushToken;
  }
}
