// Stand-in for React Native 0.61 (com.facebook.react), which no registry serves for the JVM.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/** Holds the JavaScript event emitter that native code sends app-wide events through. */
public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    /** Each emit is recorded on the ReactContext it came from (ReactContext.getJSCalls()). */
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
