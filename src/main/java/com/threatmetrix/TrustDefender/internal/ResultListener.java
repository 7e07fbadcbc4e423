package com.threatmetrix.TrustDefender.internal;

// Told when LocationSession's updates are registered.
interface ResultListener {
    void onResultReady();
}
