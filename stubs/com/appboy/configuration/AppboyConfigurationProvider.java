// Stand-in for the Braze (Appboy) SDK's configuration reader, which no registry serves: the push
// settings the stand-in's notification builder reads from the app's resources.
package com.appboy.configuration;

import android.content.Context;

public class AppboyConfigurationProvider {
  private final Context mContext;

  public AppboyConfigurationProvider(Context context) {
    mContext = context;
  }

  /** Drawable "com_appboy_push_small_notification_icon" if the app has one, else the app icon. */
  public int getSmallNotificationIconResourceId() {
    int id = mContext.getResources().getIdentifier(
        "com_appboy_push_small_notification_icon", "drawable", mContext.getPackageName());
    return id != 0 ? id : mContext.getApplicationInfo().icon;
  }
}
