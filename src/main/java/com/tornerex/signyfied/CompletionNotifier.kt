/*
 * Receives the ThreatMetrix profiling result, logs its session and status, then starts a package
 * scan.
 */
package com.tornerex.signyfied

import com.threatmetrix.TrustDefender.EndNotifier
import com.threatmetrix.TrustDefender.Profile
import com.threatmetrix.TrustDefender.TrustDefender
import timber.log.Timber

class CompletionNotifier : EndNotifier {

    override fun complete(result: Profile.Result?) {
        // A null result is dropped, so no log line is written and no scan starts.
        if (result == null) {
            return
        }
        Timber.i("Trust Defender Complete : ${result.sessionID} -- Status : ${result.status} -- DESC : ${result.status.desc}")
        // The package scan runs only after a non-null profile result has arrived.
        TrustDefender.getInstance().doPackageScan()
    }
}
