package com.tornerex.api

import com.google.gson.JsonElement
import com.tornerex.THConfig
import com.tornerex.utils.GsonUtil
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * The app's REST client: Retrofit on THConfig's base URL, with the request headers on every call.
 * Built on first use; reset() drops it, so an environment switch takes effect on the next call.
 */
object TornerexAPI {

    private var retrofit: Retrofit? = null

    private fun retrofit(): Retrofit = retrofit ?: Retrofit.Builder()
        .baseUrl(THConfig.getBaseUrl().trimEnd('/') + "/")
        .client(OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                NetworkUtils.getRequestHeaders(true).forEach { (name, value) -> request.header(name, value) }
                chain.proceed(request.build())
            }
            .build())
        .addConverterFactory(GsonUtil.createConverterFactory())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .also { retrofit = it }

    @JvmStatic
    fun getUserApiService(): UserAPIService = retrofit().create(UserAPIService::class.java)

    @JvmStatic
    fun reset() {
        retrofit = null
    }

    /**
     * One batch of analytics events in one request.
     */
    fun postAnalyticsEvents(events: List<Map<String, Any>>): Call<JsonElement> =
        retrofit().create(TornerexAnalyticsService::class.java).postTrackingEvent(mapOf("events" to events))
}
