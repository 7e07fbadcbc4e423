// Stand-in for the React Native package of the placement widget SDK (com.reactlibrary), which no
// registry serves: JavaScript's <RoktNativeWidget/>, the SDK's Widget.
package com.reactlibrary;

import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.rokt.roktsdk.Widget;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the SDK's Widget for each RoktNativeWidget element. Its height changes reach JavaScript as
 * "onWidgetHeightChanged" events ({height: dp as text}) on the element's react tag (the view's
 * id). The widgets made are kept (weakly) so that execute finds a placeholder's widget by its tag.
 */
public class RNRoktWidgetViewManager extends ViewManager<Widget, ReactShadowNode> {
    private static final List<WeakReference<Widget>> widgets = new ArrayList<>();

    public String getName() {
        return "RoktNativeWidget";
    }

    public Widget createViewInstance(ThemedReactContext reactContext) {
        Widget widget = new Widget(reactContext);
        synchronized (widgets) {
            widgets.add(new WeakReference<>(widget));
        }
        return widget;
    }

    /** The newest widget with this react tag, or null. */
    static Widget findWidget(int reactTag) {
        synchronized (widgets) {
            for (int i = widgets.size() - 1; i >= 0; i--) {
                Widget widget = widgets.get(i).get();
                if (widget == null) {
                    widgets.remove(i);
                } else if (widget.getId() == reactTag) {
                    return widget;
                }
            }
        }
        return null;
    }
}
