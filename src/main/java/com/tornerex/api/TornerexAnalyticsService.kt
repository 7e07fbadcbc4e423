/*
 * Declares one POST to analytics/ whose JSON body maps keys to lists of event property maps.
 */
package com.tornerex.api

import com.google.gson.JsonElement
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface TornerexAnalyticsService {

  @POST("analytics/")
  fun postTrackingEvent(@Body body: @JvmSuppressWildcards Map<String, List<Map<String, Any>>>): Call<JsonElement>
}
