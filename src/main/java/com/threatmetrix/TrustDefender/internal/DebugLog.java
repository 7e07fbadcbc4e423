package com.threatmetrix.TrustDefender.internal;

import android.util.Log;

// Log helper of the profiling SDK's internals: Android's Log under a
// per-class tag.
final class DebugLog {
    private DebugLog() {}

    // Log tags are limited to 23 characters on older Android versions.
    static String tagFor(Class<?> cls) {
        String tag = "TD/" + cls.getSimpleName();
        return tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    static void log(String tag, String message) {
        Log.d(tag, message);
    }

    static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    static void error(String tag, String message) {
        Log.e(tag, message);
    }

    static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
