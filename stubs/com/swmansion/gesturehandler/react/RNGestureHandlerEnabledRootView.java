// Stand-in for react-native-gesture-handler's root view, which no Maven registry serves.
package com.swmansion.gesturehandler.react;

import android.content.Context;
import com.facebook.react.ReactRootView;

/** A ReactRootView; no gestures reach JavaScript here. */
public class RNGestureHandlerEnabledRootView extends ReactRootView {
    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}
