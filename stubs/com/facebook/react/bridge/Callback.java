// Stand-in for React Native 0.61 (com.facebook.react), which no registry serves for the JVM.
package com.facebook.react.bridge;

/** A JavaScript function handed to a native method, called back with its results. */
public interface Callback {
    void invoke(Object... args);
}
