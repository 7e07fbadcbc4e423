package com.threatmetrix.TrustDefender.internal;

import android.content.Context;
import android.content.pm.PackageManager;

// Where an installed package's APK lies.
final class SourceDirs {
    private SourceDirs() {}

    static final class SourceDirOption {
        final Context context;
        final String packageName;

        SourceDirOption(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }
    }

    // The APK path of the option's package, or null when the package is not installed.
    static String path(SourceDirOption option) {
        try {
            return option.context.getPackageManager().getApplicationInfo(option.packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
