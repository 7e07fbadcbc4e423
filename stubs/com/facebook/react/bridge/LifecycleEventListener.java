// Stand-in for React Native 0.61 (com.facebook.react), which no registry serves for the JVM.
package com.facebook.react.bridge;

/** Told of the host activity's resume, pause and destroy (ReactContext.addLifecycleEventListener). */
public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
