// Stand-in for React Native 0.61 (com.facebook.react), which no registry serves for the JVM.
package com.facebook.react.uimanager;

import android.view.View;

/** Makes and updates the native views of one React component type. */
public abstract class ViewManager<T extends View, C extends ReactShadowNode> {
}
