package com.threatmetrix.TrustDefender;

// Public API of the device-profiling SDK: the options of one profiling request.
public class ProfilingOptions {
    String sessionID;

    public ProfilingOptions setSessionID(String sessionID) {
        this.sessionID = sessionID;
        return this;
    }
}
