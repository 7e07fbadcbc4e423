// Stand-in for the Braze (Appboy) SDK's in-app message manager, which no registry serves: keeps the
// app's listener, which Braze's in-app message views report to. No Braze server, so no in-app
// message arrives to be shown.
package com.appboy.ui.inappmessage;

import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener;

public class AppboyInAppMessageManager {
  private static final AppboyInAppMessageManager sInstance = new AppboyInAppMessageManager();

  private volatile IInAppMessageManagerListener mCustomListener;

  public static AppboyInAppMessageManager getInstance() {
    return sInstance;
  }

  public void setCustomInAppMessageManagerListener(IInAppMessageManagerListener listener) {
    mCustomListener = listener;
  }

  /** The listener displayed messages report clicks to. */
  public IInAppMessageManagerListener getInAppMessageManagerListener() {
    return mCustomListener;
  }
}
