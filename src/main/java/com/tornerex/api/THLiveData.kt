/*
 * Single-delivery LiveData built from either ready data or a Retrofit call. When it becomes active
 * it posts the data as a non-network success, or it enqueues the call and posts the call's outcome
 * as a network response. After any post, clearObservers removes the last owner's observers, so
 * each observer gets one result.
 */
package com.tornerex.api

import com.tornerex.services.rest.objects.ErrorResponse
import com.tornerex.utils.THCallback
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber

class THLiveData<T> private constructor(
        private val data: T?,
        private val call: Call<T>?,
        private val errorResponse: ErrorResponse?
) : SingleEventLiveData<THResponse<T?>>() {

    /**
     * Failures that are not ErrorResponse, such as I/O errors, are wrapped as a network error, so
     * observers always receive an ErrorResponse.
     */
    private val callback = object : THCallback<T>() {
        override fun onSuccess(call: Call<T>?, response: Response<T>, data: T) {
            postSuccess(data, true)
        }

        override fun onFailure(call: Call<T>?, e: Throwable?) {
            Timber.d(e, "Error executing call")
            if (e is ErrorResponse) {
                postError(e, true)
            } else {
                val errorResponse = ErrorResponse(isNetworkError = true)
                postError(errorResponse, true)
            }
        }
    }

    override fun onActive() {
        data?.let {
            postSuccess(it, false)
        } ?: run {
            errorResponse?.let {
                postError(it, false)
            } ?: run {
                // onActive runs again whenever an observer attaches after all were removed. By
                // then the call has executed, so a second observe gets a network error instead of
                // a second request. Null data from fromData also ends here, with a null call.
                if (call == null || call.isExecuted || call.isCanceled) {
                    val errorResponse = ErrorResponse(isNetworkError = true)
                    postError(errorResponse, false)
                } else {
                    enqueue()
                }
            }
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun enqueue() = call?.enqueue(callback)

    fun postSuccess(data: T?, isNetworkResponse: Boolean) {
        value = THResponse(data = data, isSuccess = true, isNetworkResponse = isNetworkResponse)
        clearObservers()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun postError(errorResponse: ErrorResponse, isNetworkResponse: Boolean) {
        value = THResponse(isSuccess = false, isNetworkResponse = isNetworkResponse, errorResponse = errorResponse)
        clearObservers()
    }


    companion object {
        fun <T> fromCall(call: Call<T>): THLiveData<T> {
            return THLiveData(
                    data = null,
                    call = call,
                    errorResponse = null
            )
        }

        fun <T> fromData(data: T): THLiveData<T> {
            return THLiveData(
                    data = data,
                    call = null,
                    errorResponse = null
            )
        }
    }
}
