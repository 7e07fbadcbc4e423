/*
 * Plain request data that HttpCallImpl and SessionCall send as given.
 */
package com.threatmetrix.TrustDefender.internal;

// What an HttpCall sends.
final class HttpRequest {
    final String url;
    final String method;
    final String contentType;
    /**
     * Null sends no body, and both calls then ignore contentType.
     */
    final byte[] body;

    HttpRequest(String url, String method, String contentType, byte[] body) {
        this.url = url;
        this.method = method;
        this.contentType = contentType;
        this.body = body;
    }
}
