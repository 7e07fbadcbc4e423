/*
 * Lazily created singleton that reads once whether the installed app carries the debuggable flag
 * and caches the answer; later calls ignore the context they pass.
 */
package com.tornerex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class DebugUtil {

    private static DebugUtil instance = null;
    private boolean debuggable = false;

    public static DebugUtil getInstance(final Context context) {
        if (instance == null) {
            instance = new DebugUtil(context);
        }
        return instance;
    }

    private DebugUtil(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            // Tests the FLAG_DEBUGGABLE bit of the package's flags; a missing package or a null
            // falls back to not debuggable.
            this.debuggable = 0 != (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            this.debuggable = false;
        }
    }

    public boolean isDebuggable() {
        return this.debuggable;
    }

}
