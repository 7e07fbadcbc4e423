// Stand-in for the Urban Airship SDK's push settings, which no registry serves.
package com.urbanairship.push;

public class PushManager {
  private volatile boolean mUserNotificationsEnabled = true;

  public void setUserNotificationsEnabled(boolean enabled) {
    mUserNotificationsEnabled = enabled;
  }

  public boolean getUserNotificationsEnabled() {
    return mUserNotificationsEnabled;
  }
}
