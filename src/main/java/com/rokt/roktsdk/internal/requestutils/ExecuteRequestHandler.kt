/*
 * The placeholder names go to the server with the view name and attributes. The answer is handled
 * on the ui scheduler, where each placement is matched back to its Widget by name. Each bound
 * placement gets its own PlacementStateBag in ApplicationStateRepository, holding the view data,
 * the widget and the host callback. From here the host can hear INIT_FAILED, REQUEST_FAILED or
 * NO_OFFERS.
 */
package com.rokt.roktsdk.internal.requestutils

import android.content.Context
import com.rokt.roktsdk.Rokt
import com.rokt.roktsdk.Widget
import com.rokt.roktsdk.internal.api.ExecuteRequest
import com.rokt.roktsdk.internal.api.ExecuteResponse
import com.rokt.roktsdk.internal.api.RoktAPI
import com.rokt.roktsdk.internal.util.Constants
import com.rokt.roktsdk.internal.util.Logger
import com.rokt.roktsdk.internal.util.PreferenceUtil
import com.rokt.roktsdk.internal.viewdata.FooterViewData
import com.rokt.roktsdk.internal.viewdata.PlacementViewData
import com.rokt.roktsdk.internal.widget.ApplicationStateRepository
import com.rokt.roktsdk.internal.widget.PlacementStateBag
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Once init has finished, asks the server for a view's placements and binds each one to the
 * Widget of its placeholder, under a new execute id that the widget's components find its
 * state by.
 */
class ExecuteRequestHandler @Inject constructor(
    private val api: RoktAPI,
    private val schedulers: SchedulerProvider,
    private val initStatus: InitStatus,
    private val applicationStateRepository: ApplicationStateRepository,
    private val logger: Logger,
    context: Context,
    private val preferenceUtil: PreferenceUtil,
    private val diagnosticsRequestHandler: DiagnosticsRequestHandler,
    eventRequestHandler: EventRequestHandler
) {
    fun execute(
        viewName: String,
        attributes: Map<String, String>,
        placeholders: Map<String, WeakReference<Widget>>,
        callback: Rokt.RoktEventCallback
    ) {
        // The block receives whether init succeeded, and no request is made when it failed.
        initStatus.whenInitFinished { initialized ->
            if (!initialized) {
                callback.onUnload(Rokt.UnloadReason.INIT_FAILED)
                return@whenInitFinished
            }
            // Only the keys of placeholders are sent, and their widgets stay on this side. The
            // timeout is the stored client timeout, or 9000 ms when none is stored.
            api.execute(ExecuteRequest(viewName, attributes, placeholders.keys.toList()))
                .timeout(
                    preferenceUtil.getLong(PreferenceUtil.KEY_CLIENT_TIMEOUT, DEFAULT_TIMEOUT_MILLIS),
                    TimeUnit.MILLISECONDS
                )
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.ui())
                .subscribe(
                    { showPlacements(it, placeholders, callback) },
                    { error ->
                        logger.log(TAG, "Execute failed: $error")
                        // No session id exists yet, so the diagnostic carries none. Timeouts end
                        // here too and are reported as REQUEST_FAILED.
                        diagnosticsRequestHandler.postDiagnostics(Constants.DiagnosticsErrorType.EXECUTE, error)
                        callback.onUnload(Rokt.UnloadReason.REQUEST_FAILED)
                    }
                )
        }
    }

    /**
     * Runs on the ui scheduler because binding builds views.
     */
    private fun showPlacements(
        response: ExecuteResponse,
        placeholders: Map<String, WeakReference<Widget>>,
        callback: Rokt.RoktEventCallback
    ) {
        // Counts bound widgets, not placements. Example: placements for "A" and "B" with only "A"
        // in placeholders give 1, so NO_OFFERS is not sent.
        var shown = 0
        // A null placement list counts as empty.
        response.placements.orEmpty().forEach { placement ->
            val widget = placeholders[placement.placeholder]?.get() ?: return@forEach
            // A placement is skipped silently when its widget has been collected, when no
            // placeholder has its name, when the response lacks a session id, or when it has no
            // offers.
            val offers = placement.offers.orEmpty()
            if (response.sessionId == null || offers.isEmpty()) return@forEach
            // A missing footer becomes a FooterViewData with every field null.
            val viewData = PlacementViewData(
                response.sessionId,
                placement.id,
                placement.backgroundColor,
                placement.title,
                offers,
                placement.footer ?: FooterViewData(null, null, null, null, null, null)
            )
            // A fresh id for each placement keeps two placements from one response apart.
            val executeId = UUID.randomUUID().toString()
            // Stored before bind, because bind builds the widget component that finds this state
            // by the execute id.
            applicationStateRepository.addPlacementStateBag(executeId, PlacementStateBag(viewData, widget, callback))
            widget.bind(executeId)
            shown++
        }
        // Also zero when every match was skipped, for example when all widgets have been
        // collected.
        if (shown == 0) {
            callback.onUnload(Rokt.UnloadReason.NO_OFFERS)
        }
    }

    private companion object {
        const val TAG = "EXECUTE"
        const val DEFAULT_TIMEOUT_MILLIS = 9000L
    }
}
