/*
 * Wraps java.lang.reflect so that a missing optional class or member becomes a null, and that null
 * flows through the next call: findClass feeds findMethod and findMethod feeds invoke, and each of
 * those returns null when given null. Failures inside invoke and createInstance are logged as
 * warnings with the method or class name.
 */
package com.threatmetrix.TrustDefender.internal;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

// Reflection helpers of the internals: each lookup or call gives null
// instead of throwing when the class, member or call is not available.
class Reflection {
    private static final String TAG = DebugLog.tagFor(Reflection.class);

    // The optional classes the internals reach by reflection.
    enum LibraryClass {
        FIREBASE_INSTANCE_ID("com.google.firebase.iid.FirebaseInstanceId"),
        STAT_FS("android.os.StatFs");

        final String className;

        LibraryClass(String className) {
            this.className = className;
        }
    }

    static Class<?> findClass(LibraryClass libraryClass) {
        try {
            return Class.forName(libraryClass.className);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    static Method findMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        if (cls == null) {
            return null;
        }
        try {
            // Like getMethod, this finds public methods only, inherited ones included.
            return cls.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException | SecurityException e) {
            return null;
        }
    }

    /**
     * Null also comes from a void method or one that returns null, so callers can't tell those
     * cases from a failure. target may be null for a static method.
     */
    static Object invoke(Object target, Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            DebugLog.warn(TAG, method.getName() + ": " + e);
            return null;
        }
    }

    /**
     * Unlike the other helpers, it has no catch, so Proxy's exceptions reach the caller.
     */
    static Object newProxy(ClassLoader loader, Class<?>[] interfaces, InvocationHandler handler) {
        return Proxy.newProxyInstance(loader, interfaces, handler);
    }

    static Object createInstance(Class<?> cls, Class<?>[] parameterTypes, Object[] args) {
        try {
            // Only public constructors match. A constructor that throws is logged and gives null,
            // as a missing one does.
            Constructor<?> constructor = cls.getConstructor(parameterTypes);
            return constructor.newInstance(args);
        } catch (Exception e) {
            DebugLog.warn(TAG, cls.getName() + ": " + e);
            return null;
        }
    }
}
