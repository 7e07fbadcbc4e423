/*
 * Each event is posted on its own as a one-item list, under the injected timeout and on the io
 * scheduler, and the caller gets nothing back. A timeout fails like any other error and becomes an
 * EVENT diagnostic that carries the event's sessionId.
 */
package com.rokt.roktsdk.internal.requestutils

import com.rokt.roktsdk.internal.api.EventRequest
import com.rokt.roktsdk.internal.api.RoktAPI
import com.rokt.roktsdk.internal.util.Constants
import com.rokt.roktsdk.internal.util.Logger
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/** Sends an event to the server; one that fails is reported as a diagnostic of its session. */
class EventRequestHandler @Inject constructor(
    private val api: RoktAPI,
    private val schedulers: SchedulerProvider,
    private val requestTimeoutMillis: Long,
    private val logger: Logger,
    private val diagnosticsHandler: DiagnosticsRequestHandler
) {
    fun postEvent(event: EventRequest) {
        // There is no observeOn, so the success log and the diagnostic run on the io or timeout
        // thread, not the caller's.
        api.postEvents(listOf(event))
            .timeout(requestTimeoutMillis, TimeUnit.MILLISECONDS)
            .subscribeOn(schedulers.io())
            .subscribe(
                { logger.log(TAG, "Event sent: ${event.eventType}") },
                { diagnosticsHandler.postDiagnostics(Constants.DiagnosticsErrorType.EVENT, it, event.sessionId) }
            )
    }

    private companion object {
        const val TAG = "EVENT"
    }
}
