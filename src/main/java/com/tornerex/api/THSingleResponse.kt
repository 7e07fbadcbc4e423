/*
 * Request state with data or failure details; a default instance is LOADING with nothing else set.
 */
package com.tornerex.api

import com.tornerex.services.rest.objects.ErrorResponse

data class THSingleResponse<out T : Any?>(
    val data: T? = null,
    val status: Status = Status.LOADING,
    val exception: Throwable? = null,
    val errorResponse: ErrorResponse? = null
) {
    enum class Status { LOADING, SUCCESS, ERROR }
}
