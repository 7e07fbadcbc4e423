/*
 * Builds an OkHttp request from the HttpRequest and the option headers, runs it synchronously on
 * the transport's client and returns the status code. The live Call is kept so that cancel on
 * another thread can stop it.
 */
package com.threatmetrix.TrustDefender.internal;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// HttpTransport's call: one request on the transport's OkHttpClient.
final class HttpCallImpl implements HttpCall {
    private final HttpTransport transport;
    private final HttpRequest request;
    private final Map<String, String> options;
    private volatile Call call;

    HttpCallImpl(HttpTransport transport, HttpRequest request, Map<String, String> options) {
        this.transport = transport;
        this.request = request;
        this.options = options;
    }

    @Override
    public int execute() throws IOException {
        Request.Builder builder = new Request.Builder().url(request.url);
        for (Map.Entry<String, String> header : options.entrySet()) {
            // header() replaces any earlier value with the same name.
            builder.header(header.getKey(), header.getValue());
        }
        RequestBody body = request.body == null ? null
                : RequestBody.create(MediaType.parse(request.contentType), request.body);
        // Published before execute blocks, so cancel can reach it; a cancel before this line does
        // nothing.
        Call c = transport.client.newCall(builder.method(request.method, body).build());
        call = c;
        // Closing the response releases its connection, and the body is never read.
        try (Response response = c.execute()) {
            return response.code();
        }
    }

    @Override
    public void cancel() {
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }
}
