// Stand-in for the Braze (Appboy) SDK's logger, which no registry serves: the stand-in's own log
// lines go to android.util.Log at or above the level set here.
package com.appboy.support;

import android.util.Log;

public class AppboyLogger {
  private static volatile int sLogLevel = Log.INFO;

  public static void setLogLevel(int logLevel) {
    sLogLevel = logLevel;
  }

  public static void i(String tag, String message) {
    if (sLogLevel <= Log.INFO) {
      Log.i(tag, message);
    }
  }
}
