package com.threatmetrix.TrustDefender;

import com.threatmetrix.TrustDefender.internal.Profiler;

import java.util.UUID;

// Public API of the device-profiling SDK; the work is done by the internals through Profiler.
public final class TrustDefender {
    private static final TrustDefender instance = new TrustDefender();

    private final Profiler profiler = new Profiler();

    private TrustDefender() {}

    public static TrustDefender getInstance() {
        return instance;
    }

    public void init(Config config) {
        profiler.configure(config.context, config.orgId, config.fpServer, config.timeoutMs,
                config.registerForLocationServices, config.registerForPush);
    }

    // Starts a profiling session (the options' session id, else a new one); notifier gets its
    // result when it ends.
    public Profile.Handle doProfileRequest(ProfilingOptions options, EndNotifier notifier) {
        String sessionID = options.sessionID;
        if (sessionID == null || sessionID.isEmpty()) {
            sessionID = UUID.randomUUID().toString().replace("-", "");
        }
        profiler.profile(sessionID, notifier);
        return new Profile.Handle(sessionID);
    }

    // Hashes the installed apps' packages; the next profile carries the result.
    public void doPackageScan() {
        profiler.scanPackages();
    }
}
