/*
 * Outcome of one request; by default unsuccessful, from the network, with no data or error.
 */
package com.tornerex.api

import com.tornerex.services.rest.objects.ErrorResponse

data class THResponse<out T: Any?>(
        val data: T? = null,
        val isSuccess: Boolean = false,
        val isNetworkResponse: Boolean = true,
        val errorResponse: ErrorResponse? = null
)
