package com.threatmetrix.TrustDefender.internal;

// The advertising-id source, which AdvertisingIdClient implements.
final class AdvertisingIds {
    private AdvertisingIds() {}

    interface Provider {
        boolean bindService(SourceDirs.SourceDirOption storage);

        String getAdvertisingId(int timeoutMs);
    }
}
