// Stand-in for React Native 0.61 (com.facebook.react), which no registry serves for the JVM.
package com.facebook.react.devsupport;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/** Spots two presses of R within 200 ms, outside a text field. */
public class DoubleTapReloadRecognizer {
    private static final long DOUBLE_TAP_DELAY_MS = 200;
    private long lastRPress = -1;

    public boolean didDoubleTapR(int keyCode, View view) {
        if (keyCode != KeyEvent.KEYCODE_R || view instanceof EditText) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        if (lastRPress >= 0 && now - lastRPress <= DOUBLE_TAP_DELAY_MS) {
            lastRPress = -1;
            return true;
        }
        lastRPress = now;
        return false;
    }
}
