package com.tornerex.api

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.tornerex.THConfig
import com.tornerex.content.deserializer.ElementDeserializer
import com.tornerex.content.deserializer.SlotDeserializer
import com.tornerex.content.deserializer.TranslationContainerDeserializer
import com.tornerex.content.deserializer.UniversalSlotsDeserializer
import com.tornerex.managers.TranslationsContainer
import com.tornerex.models.slots.LotSlot
import com.tornerex.models.slots.UniversalSlots
import com.tornerex.models.slots.element.Element
import com.tornerex.utils.GsonUtil
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's REST client: Retrofit on THConfig's base URL, with the request headers on every call.
 * Built on first use; reset() drops it, so an environment switch takes effect on the next call.
 */
object TornerexAPI {

    private var retrofit: Retrofit? = null

    /**
     * GsonUtil's Gson plus the deserializers of the slot models: a slot by its template, an
     * element by its type, the universal slots document and its translations.
     */
    private val gson: Gson = GsonUtil.gson.newBuilder()
        .registerTypeAdapter(LotSlot::class.java, SlotDeserializer)
        .registerTypeAdapter(Element::class.java, ElementDeserializer)
        .registerTypeAdapter(UniversalSlots::class.java, UniversalSlotsDeserializer)
        .registerTypeAdapter(TranslationsContainer::class.java, TranslationContainerDeserializer)
        .create()

    /**
     * The app's endpoints (Java: TornerexAPI.service). Each call goes to the current Retrofit, so
     * the service follows reset().
     */
    @JvmField
    val service: TornerexAPIService = current(TornerexAPIService::class.java)

    /**
     * The payment endpoints (Java: TornerexAPI.paymentApiService), likewise.
     */
    @JvmField
    val paymentApiService: PaymentAPIService = current(PaymentAPIService::class.java)

    private fun <T> current(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
        try {
            method.invoke(retrofit().create(type), *(args ?: arrayOf()))
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    })

    private fun retrofit(): Retrofit = retrofit ?: Retrofit.Builder()
        .baseUrl(THConfig.getBaseUrl().trimEnd('/') + "/")
        .client(OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                NetworkUtils.getRequestHeaders(true).forEach { (name, value) -> request.header(name, value) }
                chain.proceed(request.build())
            }
            .build())
        .addConverterFactory(GsonConverterFactory.create(gson))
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
