/*
 * Initialises the ThreatMetrix SDK and immediately starts one profiling request for a freshly
 * generated session ID. Callers only invoke setup; it builds the config, calls init, and then
 * calls startProfiling, which reads the sessionId set earlier in setup.
 */
package com.tornerex.signyfied

import android.content.Context
import com.threatmetrix.TrustDefender.Config
import com.threatmetrix.TrustDefender.ProfilingOptions
import com.threatmetrix.TrustDefender.TrustDefender
import timber.log.Timber
import java.util.UUID
import java.util.concurrent.TimeUnit

object THSignifyd {

    /**
     * Assigned only in setup; reading it before setup runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sessionId: String

    @JvmStatic
    fun setup(context: Context) {
        Timber.i("Setup Trust Defender")
        // Each call to setup replaces the ID, so later profiling uses a new session.
        sessionId = UUID.randomUUID().toString()

        // The profile request gives up after 10 seconds; location and push registration are
        // switched on.
        val config = Config()
                .setOrgId("YOUR_ORG_ID")
                .setFPServer("imgs.signifyd.com")
                .setContext(context)
                .setTimeout(10, TimeUnit.SECONDS)
                .setRegisterForLocationServices(true)
                .setRegisterForPush(true)

        TrustDefender.getInstance().init(config)
        Timber.i("Trust Defender Initialized")
        // Profiling must follow init, because the request goes to the instance configured just
        // above.
        startProfiling()
    }

    private fun startProfiling() {
        Timber.i("Trust Defender : 5.2-34")
        // The session ID sent is the fixed "8743-" prefix followed by the UUID, and the logged
        // handle ID is compared with it.
        val handle = TrustDefender.getInstance()
                .doProfileRequest(
                        ProfilingOptions()
                                .setSessionID("8743-" + sessionId),
                        CompletionNotifier()
                )
        Timber.i("Trust Defender Session id = ${handle.sessionID} -- $sessionId")
    }
}
