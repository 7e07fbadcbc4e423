/*
 * Reads the Firebase instance token through reflection, so this class needs no compile-time link
 * to that library. The static block resolves both methods once. Then isAvailable and fetchToken
 * depend on both lookups having succeeded.
 */
package com.threatmetrix.TrustDefender.internal;

import java.lang.reflect.Method;

class FirebaseTokenReader{

    private static final String tag= DebugLog.tagFor(FirebaseTokenReader.class);

    private static final Method getInstanceMethod;
    private static final Method getTokenMethod;

    static{
        final Class<?> firebaseInstanceId= Reflection.findClass(Reflection.LibraryClass.FIREBASE_INSTANCE_ID);

        getInstanceMethod= Reflection.findMethod(firebaseInstanceId,"getInstance");
        getTokenMethod= Reflection.findMethod(firebaseInstanceId,"getToken");
    }

    static boolean isAvailable(){
        return getInstanceMethod!=null && getTokenMethod!=null;
    }

    static String fetchToken(){
        // If either method was not found, the reader returns null instead of invoking anything.
        if(getInstanceMethod==null || getTokenMethod==null){
            return null;
        }

        // static FirebaseInstanceId.getInstance(), looked up by reflection
        final Object firebaseInstanceId= Reflection.invoke(null,getInstanceMethod);
        // A null instance stops here, before getToken is invoked on it.
        if(firebaseInstanceId==null){
            return null;
        }

        final Object firebaseToken=Reflection.invoke(firebaseInstanceId,getTokenMethod);
        // A null result casts to null.
        return (String)firebaseToken;
    }
}
