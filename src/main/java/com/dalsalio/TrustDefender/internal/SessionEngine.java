package com.dalsalio.TrustDefender.internal;

import java.util.List;

public final class SessionEngine extends AbstractHttpClient {

    TlsSocketFactory store = null;
    int timeoutMs = 0;
    boolean started = false;

    
    public SessionEngine(List<String> hosts) {
        super(hosts);
    }

    
    @Override
    final HttpCall newCall(HttpRequest request) {
        // Passes the current store, which stays null until initClient builds one, so calls created
        // earlier get none.
        return new SessionCall(this, request, callOptions, store);
    }

    
    @Override
    final void initClient(int timeoutMs, boolean releaseCache) {
        this.timeoutMs = timeoutMs;
        started = true;
        // The socket factory is only created when asked for and enabled in the configuration
        if (releaseCache && InternalConfig.instance.customSslEnabled) {
            store = new TlsSocketFactory();
        }
    }
}
