package com.tornerex.analytics

import android.app.Application
import android.net.Uri

/**
 * Every call is forwarded to each provider in list order. A new provider only needs adding to this
 * list.
 */
object THInsightsManager {
    @JvmField
    val instance = this

    private val providers: List<THInsightsProvider> = listOf(
        FirebaseProvider
    )

    fun initialize(application: Application) {
        providers.forEach { it.initialize(application) }
    }

    @JvmOverloads
    fun logMessage(message: String, params: Map<String, Any?>? = null) {
        providers.forEach { it.logMessage(message, params) }
    }

    @JvmOverloads
    fun logException(message: String, params: Map<String, Any?>? = null, throwable: Throwable? = null) {
        providers.forEach { it.logException(message, params, throwable) }
    }

    /**
     * Behaves exactly like logException.
     */
    @JvmOverloads
    fun logError(message: String, params: Map<String, Any?>? = null, exception: Throwable? = null) {
        providers.forEach { it.logException(message, params, exception) }
    }

    /**
     * This takes non-null userId and name, although providers also accept null.
     */
    fun setUser(userId: String, name: String, email: String?, isPayer: Boolean) {
        providers.forEach { it.setUser(userId, name, email, isPayer) }
    }

    fun clearUser() {
        providers.forEach { it.clearUser() }
    }

    // Firebase Performance
    fun startAppStartupTrace() {
        // No id is passed, so only one app_startup trace can be active at a time.
        providers.forEach { it.startTrace("app_startup") }
    }

    fun endAppStartupTrace() {
        providers.forEach { it.endTrace("app_startup") }
    }

    // Firebase Analytics

    fun logRegistrationStart(params: Map<String, Any?>? = null) {
        providers.forEach { it.logEvent("registration_start", params) }
    }

    fun logRegistrationComplete(params: Map<String, Any?>? = null) {
        providers.forEach { it.logEvent("registration_complete", params) }
    }

    fun logRegistrationFail(params: Map<String, Any?>?) {
        providers.forEach { it.logEvent("registration_fail", params) }
    }

    fun logRegistrationViewed() {
        providers.forEach { it.logEvent("registration_viewed") }
    }

    fun logLogOut() {
        providers.forEach { it.logEvent("log_out") }
    }

    // Firebase DeepLink

    fun logDeeplink(deeplink: Uri, isDeferred: Boolean = false) {
        providers.forEach {
            // The Uri is logged through its toString() form.
            it.logEvent(
                if (isDeferred) "fb_deferred_deeplink" else "deeplink",
                mapOf(
                    "deeplink" to deeplink
                )
            )
        }
    }

    // Live slots

    fun onBid(lotId: Long, params: Map<String, Any?>) {
        providers.forEach { it.logEvent("bid", params + ("lot_id" to lotId)) }
    }

    fun onLotUpdated(lotId: Long) {
        providers.forEach { it.logEvent("lot_updated", mapOf("lot_id" to lotId)) }
    }
}
