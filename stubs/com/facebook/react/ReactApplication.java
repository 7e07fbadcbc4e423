// Stand-in for React Native 0.61 (com.facebook.react), which no registry serves for the JVM.
package com.facebook.react;

/** An application that hosts React Native through one ReactNativeHost. */
public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
