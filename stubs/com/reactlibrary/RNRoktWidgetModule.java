// Stand-in for the React Native package of the placement widget SDK (com.reactlibrary), which no
// registry serves: JavaScript's NativeModules.RNRoktWidget.
package com.reactlibrary;

import android.app.Application;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.rokt.roktsdk.Rokt;
import com.rokt.roktsdk.Widget;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * initialize(tagId, appVersion) starts the SDK; execute(viewName, attributes, placeholders) shows
 * a view's placements in the widgets named by placeholders ({name: the widget's react tag}). The
 * SDK's callbacks reach JavaScript as "RoktCallback" device events: {callbackValue: "onLoad"} or
 * {callbackValue: "onUnload", reason}.
 */
public class RNRoktWidgetModule extends ReactContextBaseJavaModule {
    static final String EVENT = "RoktCallback";

    RNRoktWidgetModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNRoktWidget";
    }

    @ReactMethod
    public void initialize(String roktTagId, String appVersion) {
        Rokt.INSTANCE.init(roktTagId, appVersion, (Application) getReactApplicationContext().getApplicationContext());
    }

    @ReactMethod
    public void execute(String viewName, ReadableMap attributes, ReadableMap placeholders) {
        Map<String, String> attributeValues = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : attributes.toHashMap().entrySet()) {
            attributeValues.put(e.getKey(), String.valueOf(e.getValue()));
        }
        Map<String, WeakReference<Widget>> widgets = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : placeholders.toHashMap().entrySet()) {
            Widget widget = RNRoktWidgetViewManager.findWidget(((Number) e.getValue()).intValue());
            if (widget != null) {
                widgets.put(e.getKey(), new WeakReference<>(widget));
            }
        }
        Rokt.INSTANCE.execute(viewName, attributeValues, widgets, new Rokt.RoktEventCallback() {
            @Override
            public void onLoad() {
                emit("onLoad", null);
            }

            @Override
            public void onUnload(Rokt.UnloadReason reason) {
                emit("onUnload", reason.name());
            }
        });
    }

    private void emit(String callbackValue, String reason) {
        WritableMap event = Arguments.createMap();
        event.putString("callbackValue", callbackValue);
        if (reason != null) {
            event.putString("reason", reason);
        }
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT, event);
    }
}
