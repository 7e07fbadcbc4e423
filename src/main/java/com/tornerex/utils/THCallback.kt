/*
 * Base Retrofit callback that splits responses into two paths. A successful response with a
 * non-null body goes to onSuccess. Everything else, including a null response, is wrapped in an
 * ErrorResponse and passed to onFailure.
 */
package com.tornerex.utils

import com.tornerex.services.rest.objects.ErrorResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class THCallback<T> : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>?) {
        val isSuccessful = response != null && response.isSuccessful
        val body = response?.body()
        when {
            // A successful response whose body is null takes the failure path instead.
            isSuccessful && body != null -> onSuccess(call, response!!, body)
            else -> {
                val errorResponse = ErrorResponse(response, response?.errorBody())
                onFailure(call, errorResponse)
            }
        }
    }

    abstract fun onSuccess(call: Call<T>?, response: Response<T>, body: T)
}
