/*
 * Builds the profiling settings. Each setter stores one value and returns the same Config so calls
 * can chain; TrustDefender.init reads the package-private fields.
 */
package com.threatmetrix.TrustDefender;

import android.content.Context;

import java.util.concurrent.TimeUnit;

// Public API of the device-profiling SDK: the settings that TrustDefender.init takes.
public class Config {
    String orgId;
    String fpServer;
    Context context;
    /**
     * Defaults to 10 seconds when setTimeout is never called.
     */
    int timeoutMs = 10000;
    boolean registerForLocationServices;
    boolean registerForPush;

    public Config setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }

    // Host of the profiling server.
    public Config setFPServer(String fpServer) {
        this.fpServer = fpServer;
        return this;
    }

    public Config setContext(Context context) {
        this.context = context;
        return this;
    }

    public Config setTimeout(int timeout, TimeUnit unit) {
        // Stored in milliseconds: setTimeout(15, TimeUnit.SECONDS) gives 15000.
        this.timeoutMs = (int) unit.toMillis(timeout);
        return this;
    }

    public Config setRegisterForLocationServices(boolean register) {
        this.registerForLocationServices = register;
        return this;
    }

    public Config setRegisterForPush(boolean register) {
        this.registerForPush = register;
        return this;
    }
}
