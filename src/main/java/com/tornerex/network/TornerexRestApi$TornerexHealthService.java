/*
 * Retrofit interface with a single GET call that returns the health response as a string.
 */
package com.tornerex.network;

import retrofit.http.GET;

interface TornerexHealthService {
    @GET("/health")
    String getServerHealth();
}
