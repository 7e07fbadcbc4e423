// Stand-in for the Urban Airship SDK, which no registry serves: the shared instance with its push
// settings and the application it took off with. No Urban Airship server is contacted.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import com.urbanairship.push.PushManager;

public class UAirship {
  private static final UAirship sShared = new UAirship();
  private static volatile Application sApplication;

  private final PushManager mPushManager = new PushManager();

  public static void takeOff(Application application) {
    sApplication = application;
  }

  public static boolean isFlying() {
    return sApplication != null;
  }

  public static Context getApplicationContext() {
    return sApplication;
  }

  public static UAirship shared() {
    return sShared;
  }

  public PushManager getPushManager() {
    return mPushManager;
  }
}
