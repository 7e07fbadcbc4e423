// Stand-in for React Native 0.61 (com.facebook.react), which no registry serves for the JVM.
package com.facebook.react.bridge;

/** A native module that JavaScript finds by its name. */
public interface NativeModule {
    String getName();
}
