package com.threatmetrix.TrustDefender.internal;

// Told when LocationSession's updates are registered, written from LocationSession.
interface ResultListener {
    void onResultReady();
}
