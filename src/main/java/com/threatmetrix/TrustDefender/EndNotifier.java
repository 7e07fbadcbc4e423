package com.threatmetrix.TrustDefender;

// Public API of the device-profiling SDK: told the result of a profiling request, on the SDK's
// worker thread.
public interface EndNotifier {
    void complete(Profile.Result result);
}
