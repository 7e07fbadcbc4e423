package com.tornerex.api

import com.tornerex.services.rest.objects.ErrorResponse
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import retrofit2.HttpException

/**
 * Turns a Single's value into a SUCCESS response and its error into an ERROR response (an HTTP
 * error with the server's message, anything else as a network error), so subscribers get one
 * THSingleResponse either way.
 */
class THSingleResponseTransformer<T : Any> : SingleTransformer<T, THSingleResponse<T>> {
    override fun apply(upstream: Single<T>): SingleSource<THSingleResponse<T>> =
        upstream
            .map { THSingleResponse(it, THSingleResponse.Status.SUCCESS) }
            .onErrorReturn {
                THSingleResponse(
                    status = THSingleResponse.Status.ERROR,
                    exception = it,
                    errorResponse = when (it) {
                        is ErrorResponse -> it
                        is HttpException -> ErrorResponse(it.response(), it.response()?.errorBody())
                        else -> ErrorResponse(isNetworkError = true)
                    }
                )
            }
}
