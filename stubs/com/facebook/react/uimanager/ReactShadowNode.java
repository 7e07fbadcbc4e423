// Stand-in for React Native 0.61 (com.facebook.react), which no registry serves for the JVM.
package com.facebook.react.uimanager;

/** The layout node behind a React view. */
public interface ReactShadowNode<T extends ReactShadowNode> {
}
