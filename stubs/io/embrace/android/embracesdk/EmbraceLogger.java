// Stand-in for the Embrace SDK's logger, which no registry serves: writes to Android's log.
package io.embrace.android.embracesdk;

import android.util.Log;

public final class EmbraceLogger {
  private static final String TAG = "Embrace";

  public enum Severity { ERROR }

  private EmbraceLogger() {}

  public static void logDebug(String message) {
    Log.d(TAG, message);
  }

  public static void logError(String message, Throwable t) {
    Log.e(TAG, message, t);
  }
}
