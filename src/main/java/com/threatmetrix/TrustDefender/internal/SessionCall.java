/*
 * Opens a fresh HttpURLConnection on each execute, applies the engine's timeout, an optional TLS
 * factory and the option headers, then streams the body if there is one and returns the status
 * code. The connection is kept in a volatile field so that cancel on another thread can disconnect
 * it.
 */
package com.threatmetrix.TrustDefender.internal;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

// SessionEngine's call: one request on the platform's HttpURLConnection.
final class SessionCall implements HttpCall {
    private final SessionEngine engine;
    private final HttpRequest request;
    private final Map<String, String> options;
    private final TlsSocketFactory socketFactory;
    private volatile HttpURLConnection connection;

    SessionCall(SessionEngine engine, HttpRequest request, Map<String, String> options, TlsSocketFactory socketFactory) {
        this.engine = engine;
        this.request = request;
        this.options = options;
        this.socketFactory = socketFactory;
    }

    @Override
    public int execute() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(request.url).openConnection();
        // Stored before any blocking step, so a cancel from another thread can reach it.
        connection = c;
        try {
            // The same limit applies to connecting and to each read.
            c.setConnectTimeout(engine.timeoutMs);
            c.setReadTimeout(engine.timeoutMs);
            // Plain http connections skip the factory.
            if (socketFactory != null && c instanceof HttpsURLConnection) {
                ((HttpsURLConnection) c).setSSLSocketFactory(socketFactory);
            }
            for (Map.Entry<String, String> header : options.entrySet()) {
                c.setRequestProperty(header.getKey(), header.getValue());
            }
            c.setRequestMethod(request.method);
            if (request.body != null) {
                c.setDoOutput(true);
                // Set after the option headers, so it replaces any Content-Type they carry.
                c.setRequestProperty("Content-Type", request.contentType);
                // A 512-byte body declares a length of 512 up front, and the body is streamed
                // instead of buffered.
                c.setFixedLengthStreamingMode(request.body.length);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(request.body);
                }
            }
            // Codes such as 404 or 500 come back as numbers and are not thrown.
            return c.getResponseCode();
        } finally {
            // Runs on success and on failure alike, and the response body is never read.
            c.disconnect();
        }
    }

    @Override
    public void cancel() {
        // Does nothing before execute has opened a connection.
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }
}
