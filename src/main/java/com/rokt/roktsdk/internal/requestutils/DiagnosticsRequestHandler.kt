package com.rokt.roktsdk.internal.requestutils

import android.util.Log
import com.rokt.roktsdk.internal.api.DiagnosticsRequest
import com.rokt.roktsdk.internal.api.RoktAPI
import com.rokt.roktsdk.internal.util.Constants
import com.rokt.roktsdk.internal.util.Logger
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Reports an SDK error to the server, with its stack trace and the session it happened in. A
 * report that fails is only logged.
 */
class DiagnosticsRequestHandler @Inject constructor(
    private val api: RoktAPI,
    private val schedulers: SchedulerProvider,
    private val requestTimeoutMillis: Long,
    private val logger: Logger
) {
    fun postDiagnostics(errorType: Constants.DiagnosticsErrorType, error: Throwable, sessionId: String? = null) {
        api.postDiagnostics(DiagnosticsRequest(errorType.name, Log.getStackTraceString(error), sessionId))
            .timeout(requestTimeoutMillis, TimeUnit.MILLISECONDS)
            .subscribeOn(schedulers.io())
            .subscribe(
                { logger.log(TAG, "Diagnostics sent: ${errorType.name}") },
                { logger.log(TAG, "Diagnostics not sent: $it") }
            )
    }

    private companion object {
        const val TAG = "DIAGNOSTICS"
    }
}
