package com.threatmetrix.TrustDefender;

// Public API of the device-profiling SDK, written from its callers (THSignifyd): the options of
// one profiling request.
public class ProfilingOptions {
    String sessionID;

    public ProfilingOptions setSessionID(String sessionID) {
        this.sessionID = sessionID;
        return this;
    }
}
