package com.threatmetrix.TrustDefender.internal;

// Stand-in for the encoder of the SDK's native library (BuildInfo.jniFilename), which can't load
// here: encoding stays off and encode gives nothing.
final class PermissionEncoder {
    private static final PermissionEncoder instance = new PermissionEncoder();

    boolean encodeEnabled = false;

    static PermissionEncoder getInstance() {
        return instance;
    }

    String encode(String value) {
        return null;
    }

    short[] encode(String[] values) {
        return null;
    }
}
