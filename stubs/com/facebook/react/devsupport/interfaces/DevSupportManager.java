// Stand-in for React Native 0.61 (com.facebook.react), which no registry serves for the JVM.
package com.facebook.react.devsupport.interfaces;

/** Developer tools of the instance manager. */
public interface DevSupportManager {
    /** Reloads the app: the instance manager makes its context and modules afresh. */
    void handleReloadJS();
}
