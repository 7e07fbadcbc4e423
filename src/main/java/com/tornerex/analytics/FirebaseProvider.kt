/*
 * Sends the insight calls to Firebase: events and user properties go to Analytics, exceptions and
 * the user id to Crashlytics, and named traces to Performance. setUser, clearUser and logEvent
 * need initialize first, because the lateinit Analytics client throws until it is set. initialize
 * also plants CrashlyticsTree, so all later Timber output reaches Crashlytics.
 */
package com.tornerex.analytics

import android.app.Application
import androidx.collection.ArrayMap
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import timber.log.Timber

object FirebaseProvider : THInsightsProvider {
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var firebasePerformance: FirebasePerformance
    /**
     * Running traces keyed "name-id"; with no id the key ends in "-null", as in
     * "app_startup-null".
     */
    private val activeTraces = ArrayMap<String, Trace>()

    override fun initialize(application: Application) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(application)
        firebasePerformance = FirebasePerformance.getInstance()
        Timber.plant(CrashlyticsTree())
    }

    override fun logMessage(message: String, params: Map<String, Any?>?) {
        Timber.i(message, params)
    }

    /**
     * The message goes through Timber only; Crashlytics records an exception only when t is
     * non-null.
     */
    override fun logException(message: String, params: Map<String, Any?>?, t: Throwable?) {
        Timber.e(t, message, params)
        t?.let {
            FirebaseCrashlytics.getInstance().recordException(it)
        }
    }

    /**
     * IsPayer is stored as "true" or "false"; a null userId leaves the Crashlytics user id
     * unchanged.
     */
    override fun setUser(userId: String?, name: String?, email: String?, isPayer: Boolean) {
        firebaseAnalytics.setUserId(userId)
        firebaseAnalytics.setUserProperty("Name", name)
        firebaseAnalytics.setUserProperty("Email", email)
        firebaseAnalytics.setUserProperty("IsPayer", "$isPayer")
        userId?.let {
            FirebaseCrashlytics.getInstance().setUserId(it)
        }
    }

    override fun clearUser() {
        firebaseAnalytics.setUserId(null)
        firebaseAnalytics.setUserProperty("Name", null)
        firebaseAnalytics.setUserProperty("Email", null)
        firebaseAnalytics.setUserProperty("IsPayer", null)
        FirebaseCrashlytics.getInstance().setUserId("")
    }

    override fun logEvent(name: String, params: Map<String, Any?>?) {
        firebaseAnalytics.logEvent(name, params.toBundle())
    }

    override fun startTrace(name: String, id: Long?, attributes: Map<String, Any?>?) {
        // A second start with the same name and id while one is running is ignored.
        if (activeTraces["$name-$id"] == null) {
            val trace = FirebasePerformance.startTrace(name)
            // Attribute values are stored as strings
            attributes?.let { trace.attributes.putAll(it.mapValues { map -> map.value.toString() }) }
            activeTraces["$name-$id"] = trace
            trace.start()
        }
    }

    override fun endTrace(name: String, id: Long?) {
        // Ending an unknown or already ended trace does nothing.
        activeTraces.remove("$name-$id")?.stop()
    }
}
