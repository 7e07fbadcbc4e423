/*
 * Lets Java callers run a Retrofit 2 call as RetrofitUtils.execute.
 */
@file:JvmName("RetrofitUtils")

package com.tornerex.utils

import com.tornerex.analytics.THInsightsManager
import com.tornerex.services.rest.objects.ErrorResponse
import java.io.IOException
import retrofit2.Call

// Runs the call synchronously; unsuccessful responses and network failures surface as ErrorResponse
@Throws(ErrorResponse::class)
@JvmName("execute")
fun <T> Call<T>.executeOrThrow(): T? = try {
    val response = execute()
    // A successful response with no body returns null.
    if(response.isSuccessful) response.body() else throw ErrorResponse(response, response.errorBody())
} catch (e: IOException) {
    throw ErrorResponse(isNetworkError = true)
} catch (e: RuntimeException) {
    THInsightsManager.logError("Error executing call", exception = e)
    // Unexpected runtime failures are logged, then reported to callers as network failures.
    throw ErrorResponse(isNetworkError = true)
}
