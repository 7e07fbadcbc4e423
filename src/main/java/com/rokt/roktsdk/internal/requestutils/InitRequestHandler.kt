/*
 * Each init() call sends the init request once: the network call runs on the io scheduler and its
 * result arrives on the main thread. On success the server's client timeout is stored, if the
 * server sent one; on failure an INIT diagnostic is sent. Either way InitStatus is then marked
 * finished, which runs the actions queued on it.
 */
package com.rokt.roktsdk.internal.requestutils

import android.content.Context
import com.rokt.roktsdk.internal.api.RoktAPI
import com.rokt.roktsdk.internal.util.Constants
import com.rokt.roktsdk.internal.util.FontManager
import com.rokt.roktsdk.internal.util.Logger
import com.rokt.roktsdk.internal.util.PreferenceUtil
import javax.inject.Inject

/**
 * Asks the server for the SDK's settings and keeps them; executes wait for it through InitStatus.
 */
class InitRequestHandler @Inject constructor(
    private val api: RoktAPI,
    private val schedulers: SchedulerProvider,
    private val preferenceUtil: PreferenceUtil,
    private val logger: Logger,
    context: Context,
    private val diagnosticsRequestHandler: DiagnosticsRequestHandler,
    fontManager: FontManager,
    private val initStatus: InitStatus
) {
    fun init() {
        api.init()
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe(
                { response ->
                    response.clientTimeoutMilliseconds?.let {
                        // A missing timeout leaves any value stored earlier in place.
                        preferenceUtil.putLong(PreferenceUtil.KEY_CLIENT_TIMEOUT, it)
                    }
                    logger.log(TAG, "Initialized")
                    // Comes after the timeout is stored, so queued actions already read the new
                    // value.
                    initStatus.onInitFinished(true)
                },
                { error ->
                    logger.log(TAG, "Init failed: $error")
                    diagnosticsRequestHandler.postDiagnostics(Constants.DiagnosticsErrorType.INIT, error)
                    initStatus.onInitFinished(false)
                }
            )
    }

    private companion object {
        const val TAG = "INIT"
    }
}
