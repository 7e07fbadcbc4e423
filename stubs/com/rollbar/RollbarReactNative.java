// Stand-in for rollbar-react-native's native side, which no Maven registry serves: reports nothing.
package com.rollbar;

import android.content.Context;

public final class RollbarReactNative {
    private static boolean initialized;

    private RollbarReactNative() {
    }

    public static void init(Context context, String accessToken, String environment) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
