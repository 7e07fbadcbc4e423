package com.threatmetrix.TrustDefender.internal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Base of the SDK's two HTTP transports (HttpTransport, SessionEngine).
abstract class AbstractHttpClient {
    // The hosts this client talks to.
    final List<String> hosts;
    // Headers every call carries.
    final Map<String, String> callOptions = new HashMap<>();

    AbstractHttpClient(List<String> hosts) {
        this.hosts = hosts;
    }

    abstract void initClient(int timeoutMs, boolean fast);

    abstract HttpCall newCall(HttpRequest request);
}
