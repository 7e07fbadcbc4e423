// Stand-in for React Native 0.61 (com.facebook.react), which no registry serves for the JVM.
package com.facebook.react.modules.core;

/** The host's own back behaviour, run when JavaScript does not handle the back button. */
public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
