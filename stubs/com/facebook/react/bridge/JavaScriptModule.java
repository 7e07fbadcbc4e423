// Stand-in for React Native 0.61 (com.facebook.react), which no registry serves for the JVM.
package com.facebook.react.bridge;

/** A module of the JavaScript app that native code calls (see ReactContext.getJSModule). */
public interface JavaScriptModule {
}
