package com.threatmetrix.TrustDefender.internal;

import android.os.Build;

// Settings the internals read: the device's API level and the two
// feature switches.
final class InternalConfig {
    static final InternalConfig instance = new InternalConfig();

    final int sdkInt = Build.VERSION.SDK_INT;
    // Off: the transports use the platform's own TLS socket factory.
    boolean customSslEnabled = false;
    boolean storageEncryptionEnabled = true;

    private InternalConfig() {}
}
