package com.threatmetrix.TrustDefender.internal;

// The advertising-id source, written from AdvertisingIdClient, which implements it.
final class AdvertisingIds {
    private AdvertisingIds() {}

    interface Provider {
        boolean bindService(SourceDirs.SourceDirOption storage);

        String getAdvertisingId(int timeoutMs);
    }
}
