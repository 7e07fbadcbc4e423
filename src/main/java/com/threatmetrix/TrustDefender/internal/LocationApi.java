package com.threatmetrix.TrustDefender.internal;

import android.location.LocationListener;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

// Location registration used by LocationSession: updates come from
// Android's LocationManager, and each registration's result is reported as onResult(Boolean).
final class LocationApi {
    private LocationApi() {}

    interface ProxyListener {
        void start();

        void stop();
    }

    // The shape of a registration result callback, for the proxies of ResultCallbackHandler.
    interface ResultCallback {
        void onResult(Object result);
    }

    // A location service reached by reflection, through which LocationSession unregisters.
    static final class ReflectionTarget {
        Reflection.LibraryClass serviceTarget;
        Method serviceMethod;
        Class<?> listenerInterface;
        Method listenerMethod;
    }

    // No such service library is on this class path: updates go through Android's own manager.
    static ReflectionTarget reflectionTarget = null;

    static final class LocationManager {
        final android.location.LocationManager system;
        final LocationListener listener;
        final String appId;
        final long minTimeMillis;
        final long minDistanceMeters;
        final String gpsProvider = android.location.LocationManager.GPS_PROVIDER;
        final String networkProvider = android.location.LocationManager.NETWORK_PROVIDER;

        LocationManager(android.location.LocationManager system, LocationListener listener, String appId,
                        long minTimeMillis, long minDistanceMeters) {
            this.system = system;
            this.listener = listener;
            this.appId = appId;
            this.minTimeMillis = minTimeMillis;
            this.minDistanceMeters = minDistanceMeters;
        }

        // Registers the listener for one provider and reports the outcome to resultHandler.
        void requestUpdates(String provider, long minTime, InvocationHandler resultHandler, Looper looper) {
            boolean ok;
            try {
                system.requestLocationUpdates(provider, minTime, minDistanceMeters, listener, looper);
                ok = true;
            } catch (RuntimeException e) {
                // no such provider, or no location permission
                ok = false;
            }
            ResultCallback callback = (ResultCallback) Reflection.newProxy(
                    ResultCallback.class.getClassLoader(), new Class[] { ResultCallback.class }, resultHandler);
            callback.onResult(ok);
        }
    }

    static boolean isResultOk(Object result) {
        return Boolean.TRUE.equals(result);
    }

    // Object's methods for a proxy whose handler is handler; other methods do nothing.
    static Object invokeDefault(Object handler, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return args != null && args[0] != null && Proxy.isProxyClass(args[0].getClass())
                        && Proxy.getInvocationHandler(args[0]) == handler;
            case "hashCode":
                return System.identityHashCode(handler);
            case "toString":
                return "Proxy[" + handler + "]";
            default:
                return null;
        }
    }
}
