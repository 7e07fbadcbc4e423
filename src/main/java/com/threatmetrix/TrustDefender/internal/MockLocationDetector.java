/*
 * Reports whether a Location came from a mock provider by calling isFromMockProvider through
 * reflection, only on SDK level JELLY_BEAN_MR2 or later.
 */
package com.threatmetrix.TrustDefender.internal;

import android.location.Location;
import android.os.Build;

import java.lang.reflect.Method;

final class MockLocationDetector extends Reflection {

    private static final Method isMockProviderMethod = findMethod(Location.class, "isFromMockProvider");


    
    static boolean isMockLocation(Location loc) {
        boolean result = false;
        if (InternalConfig.instance.sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Boolean mock = (Boolean) invoke(loc, isMockProviderMethod);
            // A null from invoke leaves the answer false.
            if (mock != null) {
                result = mock;
            }
        }

        return result;
    }
}
