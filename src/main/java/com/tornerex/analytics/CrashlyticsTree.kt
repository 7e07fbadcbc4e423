/*
 * Sends each Timber message, once this tree is planted, to the Crashlytics log, dropping priority,
 * tag and throwable.
 */
package com.tornerex.analytics

import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

internal class CrashlyticsTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        FirebaseCrashlytics.getInstance().log(message)
    }
}
