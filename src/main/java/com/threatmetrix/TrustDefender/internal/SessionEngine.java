package com.threatmetrix.TrustDefender.internal;

import java.util.List;

public final class SessionEngine extends AbstractHttpClient {

    TlsSocketFactory socketFactory = null;
    int timeoutMs = 0;
    boolean started = false;

    
    public SessionEngine(List<String> hosts) {
        super(hosts);
    }

    
    @Override
    final HttpCall newCall(HttpRequest request) {
        // Passes the current socket factory, which stays null until initClient builds one, so calls created
        // earlier get none.
        return new SessionCall(this, request, callOptions, socketFactory);
    }

    
    @Override
    final void initClient(int timeoutMs, boolean fast) {
        this.timeoutMs = timeoutMs;
        started = true;
        // The socket factory is only created when asked for and enabled in the configuration
        if (fast && InternalConfig.instance.customSslEnabled) {
            socketFactory = new TlsSocketFactory();
        }
    }
}
