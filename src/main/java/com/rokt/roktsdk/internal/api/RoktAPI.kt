package com.rokt.roktsdk.internal.api

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The SDK's server, relative to the base URL that Rokt.init gives AppModule.
 */
interface RoktAPI {

    /** The SDK's settings for the tag id in the request headers. */
    @GET("v1/init")
    fun init(): Single<InitResponse>

    /** The placements of a view for these attributes, with a new session id. */
    @POST("v1/placements")
    fun execute(@Body request: ExecuteRequest): Single<ExecuteResponse>

    @POST("v1/events")
    fun postEvents(@Body events: List<@JvmSuppressWildcards EventRequest>): Completable

    @POST("v1/diagnostics")
    fun postDiagnostics(@Body request: DiagnosticsRequest): Completable
}
