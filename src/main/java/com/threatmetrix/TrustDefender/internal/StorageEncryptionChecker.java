package com.threatmetrix.TrustDefender.internal;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;

class StorageEncryptionChecker {
    private static final String TAG = DebugLog.tagFor(StorageEncryptionChecker.class);

    /**
     * Get the device storage encryption status.
     *
     * @return status code from {@link android.app.admin.DevicePolicyManager},
     *         16 when the check is disabled, the service is unavailable or the
     *         call fails, or 1 when the platform level is below the required one
     */
    static int getStorageEncryptionStatus(final Context context) {
        int status;
        // With the flag off, the system service is never queried.
        if (InternalConfig.instance.storageEncryptionEnabled) {
            if (InternalConfig.instance.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    final DevicePolicyManager mgr;
                    final Object serviceObj = context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    // A missing or unexpected service object gives 16 instead of a cast failure.
                    if ((serviceObj != null) && (serviceObj instanceof DevicePolicyManager)) {
                        mgr = (DevicePolicyManager)serviceObj;
                        //noinspection WrongConstant
                        status = mgr.getStorageEncryptionStatus();
                    } else {
                        // no DevicePolicyManager available
                        status = 16;
                    }
                }
                catch (final SecurityException ignore) {
                    // A permission failure gives the same 16 as a disabled check, with nothing
                    // logged.
                    status = 16;
                }
                catch (final Exception e) {
                    DebugLog.error(TAG, e.toString());
                    status = 16;
                }
            } else {
                // Below the minimum level, 1 is returned without contacting the service.
                status = 1;
            }
        } else {
            status = 16;
        }
        return status;
    }
}
