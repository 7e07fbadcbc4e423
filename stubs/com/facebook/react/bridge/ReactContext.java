// Stand-in for React Native 0.61 (com.facebook.react), which no registry serves for the JVM.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A context that holds the native modules and the listeners they register, and records every
 * call made to a JavaScript module (no JavaScript app runs here to receive them).
 */
public class ReactContext extends ContextWrapper {
    /** One call from native code to a JavaScript module, e.g. RCTDeviceEventEmitter.emit. */
    public static final class JSCall {
        public final Class<? extends JavaScriptModule> module;
        public final String method;
        public final List<Object> args;

        JSCall(Class<? extends JavaScriptModule> module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args == null ? Collections.emptyList() : Arrays.asList(args);
        }
    }

    /** What a context shares with the contexts made from it (ThemedReactContext). */
    private static final class Shared {
        final List<NativeModule> nativeModules = new CopyOnWriteArrayList<>();
        final List<JSCall> jsCalls = new CopyOnWriteArrayList<>();
        final List<LifecycleEventListener> lifecycleListeners = new CopyOnWriteArrayList<>();
        final List<ActivityEventListener> activityListeners = new CopyOnWriteArrayList<>();
        boolean resumed;
    }

    private final Shared shared;

    public ReactContext(Context base) {
        super(base);
        shared = new Shared();
    }

    protected ReactContext(Context base, ReactContext sharesWith) {
        super(base);
        shared = sharesWith.shared;
    }

    /** Records each call to the returned module in getJSCalls(). */
    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals": return proxy == args[0];
                            case "hashCode": return System.identityHashCode(proxy);
                            default: return type.getName();
                        }
                    }
                    shared.jsCalls.add(new JSCall(type, method.getName(), args));
                    return null;
                }));
    }

    /** The calls made to JavaScript modules so far, oldest first. */
    public List<JSCall> getJSCalls() {
        return Collections.unmodifiableList(shared.jsCalls);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> type) {
        for (NativeModule module : shared.nativeModules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    /** The module JavaScript knows under this name (NativeModules.<name>). */
    public NativeModule getNativeModule(String name) {
        for (NativeModule module : shared.nativeModules) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        return null;
    }

    /** For the instance manager, as it makes the context. */
    public void addNativeModules(List<NativeModule> modules) {
        shared.nativeModules.addAll(modules);
    }

    /** The listener hears onHostResume at once if the host is already resumed. */
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        shared.lifecycleListeners.add(listener);
        if (shared.resumed) {
            listener.onHostResume();
        }
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        shared.activityListeners.add(listener);
    }

    public void onHostResume(Activity activity) {
        shared.resumed = true;
        for (LifecycleEventListener listener : shared.lifecycleListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        shared.resumed = false;
        for (LifecycleEventListener listener : shared.lifecycleListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        shared.resumed = false;
        for (LifecycleEventListener listener : shared.lifecycleListeners) {
            listener.onHostDestroy();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : shared.activityListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /** Drops the modules and listeners; the context is not used again. */
    public void destroy() {
        shared.nativeModules.clear();
        shared.lifecycleListeners.clear();
        shared.activityListeners.clear();
    }
}
