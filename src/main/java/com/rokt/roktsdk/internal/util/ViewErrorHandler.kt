package com.rokt.roktsdk.internal.util

import com.rokt.roktsdk.internal.requestutils.DiagnosticsRequestHandler
import javax.inject.Inject

/** Reports a view's error (a colour it could not read, a page that failed) for its session. */
class ViewErrorHandler @Inject constructor(
    private val diagnosticsRequestHandler: DiagnosticsRequestHandler,
    private val sessionId: String
) {
    fun handleError(type: Constants.DiagnosticsErrorType, exception: Exception) {
        diagnosticsRequestHandler.postDiagnostics(type, exception, sessionId)
    }
}
