/*
 * Single entry point for analytics: every call is passed, in list order, to each provider in
 * providers, which holds only FirebaseProvider. Most methods only choose an event name and build
 * its parameter map, and the provider turns that map into a Bundle. initialize must run first, as
 * THApplication.onCreate does, because the provider's clients are unset until then.
 */
package com.tornerex.analytics

import android.app.Application
import android.net.Uri

object THInsightsManager {
    /**
     * Lets Java callers write THInsightsManager.instance instead of INSTANCE.
     */
    @JvmField
    val instance = this

    /**
     * A provider added here receives every call below, including initialize.
     */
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

    /**
     * An attribution failure's message, as a line of the crash reports' log.
     */
    fun track(message: String) = logMessage(message)

    @JvmOverloads
    fun logException(message: String, params: Map<String, Any?>? = null, throwable: Throwable? = null) {
        providers.forEach { it.logException(message, params, throwable) }
    }

    /**
     * Same as logException; both reach each provider's logException.
     */
    @JvmOverloads
    fun logError(message: String, params: Map<String, Any?>? = null, exception: Throwable? = null) {
        providers.forEach { it.logException(message, params, exception) }
    }

    fun setUser(userId: String, name: String, email: String?, isPayer: Boolean) {
        providers.forEach { it.setUser(userId, name, email, isPayer) }
    }

    fun clearUser() {
        providers.forEach { it.clearUser() }
    }

    // Firebase Performance
    fun startAppStartupTrace() {
        // No id is passed, so start and end pair on the key "app_startup-null"; a repeated start
        // while one is running is ignored.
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
        // A Uri has no Bundle type of its own, so toBundle stores its toString under "deeplink";
        // deferred links use a different event name.
        providers.forEach {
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
        // lot_id is added last, so it replaces any lot_id in params; for example, params
        // {"amount": 5} with lotId 12 logs amount 5 and lot_id 12, the latter as a Long.
        providers.forEach { it.logEvent("bid", params + ("lot_id" to lotId)) }
    }

    fun onLotUpdated(lotId: Long) {
        providers.forEach { it.logEvent("lot_updated", mapOf("lot_id" to lotId)) }
    }

    // Checkout experiment: each step, choice and error of the checkout, as an event with its ids

    private fun checkoutEvent(name: String, params: Map<String, Any?>? = null) {
        providers.forEach { it.logEvent(name, params) }
    }

    /**
     * A null message still adds the key, with the string "null" as its value.
     */
    fun trackErrorMessage(message: String?) = checkoutEvent("checkout_error_message", mapOf("message" to message))

    fun trackErrorSource(source: String?) = checkoutEvent("checkout_error_source", mapOf("source" to source))

    fun trackErrorDetails(details: String?) = checkoutEvent("checkout_error_details", mapOf("details" to details))

    fun trackErrorCause(cause: String?) = checkoutEvent("checkout_error_cause", mapOf("cause" to cause))

    fun trackErrorReason(reason: String?) = checkoutEvent("checkout_error_reason", mapOf("reason" to reason))

    /**
     * invoice_id keeps its Long type in the Bundle.
     */
    fun trackInvoiceId(invoiceId: Long) = checkoutEvent("checkout_invoice", mapOf("invoice_id" to invoiceId))

    fun trackPaymentSuccess() = checkoutEvent("payment_success")

    fun trackPaymentFailure(error: String?) = checkoutEvent("payment_failure", mapOf("error" to error))

    fun trackEvent(name: String) = checkoutEvent(name)

    /**
     * Goes to logException, not logEvent, so it produces no Analytics event.
     */
    fun trackEventError(name: String, throwable: Throwable? = null) = logException(name, null, throwable)

    /**
     * The four fixed keys are added after params and override equal keys in it; for example,
     * quantity 2 and price 9.5 travel as Int and Float, while a null payment_method becomes
     * "null".
     */
    fun trackCheckoutEvent(checkoutId: String?, quantity: Int, price: Float, paymentMethod: String?, params: Map<String, Any?>?) =
        checkoutEvent("checkout", (params ?: emptyMap()) + mapOf("checkout_id" to checkoutId, "quantity" to quantity,
            "price" to price, "payment_method" to paymentMethod))

    fun trackShippingAddresses(params: Map<String, Any?>?) = checkoutEvent("shipping_addresses", params)

    fun trackShippingAddressAdded() = checkoutEvent("shipping_address_added")

    fun trackShippingAddressError(error: String?) = checkoutEvent("shipping_address_error", mapOf("error" to error))

    fun trackShippingAddressClicked(params: Map<String, Any?>?) = checkoutEvent("shipping_address_clicked", params)

    fun trackAddShippingAddress(params: Map<String, Any?>?) = checkoutEvent("add_shipping_address", params)

    fun trackUpsellAdded(params: Map<String, Any?>?) = checkoutEvent("upsell_added", params)

    fun trackUpsellRemoved(params: Map<String, Any?>?) = checkoutEvent("upsell_removed", params)

    fun recordCreditCardAdded() = checkoutEvent("credit_card_added")

    fun addCreditCardClicked(params: Map<String, Any?>?) = checkoutEvent("add_credit_card_clicked", params)

    fun addCreditCardFailed(error: String?) = checkoutEvent("add_credit_card_failed", mapOf("error" to error))

    fun trackInsights(params: Map<String, Any?>?) = checkoutEvent("payment_method_clicked", params)
}
