/*
 * Adapts the THInsights interface to the Embrace SDK, turning each call into one of four kinds of
 * Embrace activity: named events, info and warning logs, user identity settings, or steps of
 * purchase and registration flows. Purchase-flow moments are tracked by name in activeMoments, so
 * every moment has one method that starts it, one that completes it and one that fails it. Moment
 * and purchase calls do nothing until setSuperProperties has created purchaseFlow, and
 * registration calls need trackEvent first. initialize must run before any other call, since it
 * starts the SDK and plants the log tree.
 */
package com.tornerex.analytics.providers

import android.app.Application
import android.util.ArrayMap
import android.util.Log
import com.tornerex.analytics.THInsights
import io.embrace.android.embracesdk.Embrace
import io.embrace.android.embracesdk.EmbraceLogger
import io.embrace.android.embracesdk.PurchaseFlow
import io.embrace.android.embracesdk.RegistrationFlow
import timber.log.Timber

object THEmbrace : THInsights {
    // Forwards Timber log lines to Embrace as breadcrumbs of at most 64 characters
    private val embraceTree = object : Timber.Tree() {
        // A priority missing from this map looks up null, and Kotlin string concatenation then
        // prefixes the message with "null ".
        private val severityLabels: Map<Int, String> =
                mapOf(Log.VERBOSE to "[V]", Log.ASSERT to "[A]", Log.ERROR to "[E]", Log.DEBUG to "[D]", Log.INFO to "[I]", Log.WARN to "[W]")

        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            val m = severityLabels[priority] + " " + message
            // substring(0..63) keeps indices 0 through 63, so "[I] " plus a 70-character message
            // (74 characters) is cut to its first 64.
            getEmbrace().logBreadcrumb(if (m.length > 64) m.substring(0..63) else m)
        }
    }
    /**
     * Created by setSuperProperties, completed and cleared by onAppBackground; while it is null,
     * every purchase and moment call is silently skipped.
     */
    private var purchaseFlow: PurchaseFlow? = null

    /**
     * Set by trackEvent, failed by setUserId, and completed and cleared by pause.
     */
    private var registrationFlow: RegistrationFlow? = null
    /**
     * Maps a moment name to the value its momentStart returned; a key with a null value counts as
     * not started.
     */
    private val activeMoments = ArrayMap<String, String?>()
    /**
     * The singleton is looked up on every call rather than cached in a field.
     */
    private fun getEmbrace(): Embrace {
        return Embrace.getInstance()
    }

    // Remembers the result of starting a moment under its name
    private fun startMoment(name: String, `fun`: (name: String) -> String?) {
        // When purchaseFlow is null the lambda yields null, so the stored null later makes
        // endMoment skip its action; starting the same name twice overwrites the earlier value.
        activeMoments[name] = `fun`(name)
    }

    // Runs the given action only if the named moment was started, then forgets it
    private fun endMoment(name: String, `fun`: (name: String) -> Unit) {
        // A missing key and a stored null both read as null here, so ending a moment that never
        // started sends nothing, while the entry is still removed.
        if (activeMoments[name] != null)
            `fun`(name)
        activeMoments.remove(name)
    }

    override fun initialize(application: Application) {
        // The log level is set before start so it applies from startup onward.
        with(getEmbrace()) {
            setLogLevel(EmbraceLogger.Severity.ERROR)
            start(application)
        }
        // The tree is planted only after start, so forwarded breadcrumbs reach an SDK that has
        // already started.
        Timber.plant(embraceTree)
    }

    override fun start() {}

    override fun stop() {
        getEmbrace().endAppStartup()
    }

    override fun setScreenName(identifier: String) {
        // Ends the "place_bid" event that trackAction opened with the same identifier.
        with(getEmbrace()) { endEvent("place_bid", identifier) }
    }

    override fun trackMetric(key: String?, value: Number?, productId: Number?, paymentType: String, metadata: Map<String, Any>?) {
        // Has no effect until setSuperProperties has created a purchase flow.
        purchaseFlow?.purchaseStart(key, value, productId, paymentType, metadata)
    }

    override fun trackLogin(reason: String?) {
        purchaseFlow?.purchaseFail(reason)
    }

    override fun trackLink(reason: String?) {
        // Fails the "payment_start" moment that setSuperProperties opened; clearUserData completes
        // it instead.
        endMoment("payment_start") { name ->
            with(purchaseFlow) { if (this != null) momentFail(name, reason) }
        }
    }

    override fun trackSearch(reason: String?) {
        endMoment("add_shipping_address") { name ->
            with(purchaseFlow) { if (this != null) momentFail(name, reason) }
        }
    }

    override fun trackInstall(reason: String?) {
        endMoment("remove_upsell") { name ->
            with(purchaseFlow) { if (this != null) momentFail(name, reason) }
        }
    }

    override fun trackView(reason: String?) {
        endMoment("edit_shipping_address") { name ->
            with(purchaseFlow) { if (this != null) momentFail(name, reason) }
        }
    }

    override fun trackScreen(message: String, params: Map<String, Any>?) {
        getEmbrace().logInfo(message, params)
    }

    override fun trackAction(identifier: String, params: Map<String, Any>?) {
        // The identifier passed here must match the one later given to setScreenName, or the event
        // is not ended.
        getEmbrace().startEvent("place_bid", identifier, true, params)
    }

    override fun trackCart(messageName: String, params: Map<String, Any>?) {
        // Opens "add_upsell", which flushQueue completes and trackShare fails.
        startMoment("add_upsell") { name ->
            with(purchaseFlow) {
                this?.momentStart(name, true, params)
            }
        }
    }

    override fun trackAlias(identifier: String, params: Map<String, Any>?) {
        // Paired with removeUserProperty, which ends "buy_now" for the same identifier.
        getEmbrace().startEvent("buy_now", identifier, true, params)
    }

    override fun trackRevenue(messageName: String, params: Map<String, Any>?) {
        startMoment("remove_upsell") { name ->
            with(purchaseFlow) {
                this?.momentStart(name, true, params)
            }
        }
    }

    override fun trackError(message: String, params: Map<String, Any>?, error: Throwable?) {
        getEmbrace().logWarning(message, params)
    }

    override fun trackPurchase(messageName: String, params: Map<String, Any>?) {
        startMoment("edit_shipping_address") { name ->
            with(purchaseFlow) {
                this?.momentStart(name, false, params)
            }
        }
    }

    override fun trackEvent(eventName: String?, namespace: String?, token: String?, paymentType: String?, metadata: Map<String, Any>?) {
        val flow = RegistrationFlow()
        with(flow) {
            // A non-null paymentType selects the two-argument registrationStart, and the other
            // three values are then ignored; otherwise eventName, namespace and token are passed.
            if (paymentType != null) {
                (registrationStart(paymentType, metadata))
            } else {
                (registrationStart(eventName, namespace, token, metadata))
            }
        }
        // The field is assigned only after the flow has started, replacing any earlier flow.
        registrationFlow = flow
    }

    override fun updateProfile(properties: Map<String, Any>?) {
        startMoment("add_credit_card") { name ->
            with(purchaseFlow) {
                this?.momentStart(name, false, properties)
            }
        }
    }

    override fun resume() {
        with(getEmbrace()) {
            // Undoes what setUserFlag sets.
            clearUserIdentifier()
            clearUserAsPayer()
            clearUsername()
        }
    }

    override fun setUserId(userId: String?) {
        registrationFlow?.registrationFail(userId)
    }

    override fun setUserFlag(userId: String?, userName: String?, userEmail: String?, isPurchaser: Boolean) {
        with(getEmbrace()) {
            setUsername(userName)
            setUserIdentifier(userId)
            // Payer status is only ever set here, never cleared, so passing false leaves an
            // earlier payer mark in place until resume.
            if (isPurchaser) {
                setUserAsPayer()
            }
        }
    }

    override fun setUserProperties(properties: Map<String, Any>?) {
        // Uses a null identifier, matching the single-argument endEvent in reset.
        getEmbrace().startEvent("show_invoices", null, true, properties)
    }

    override fun setGroup(reason: String?) {
        endMoment("add_credit_card") { name ->
            with(purchaseFlow) { if (this != null) momentFail(name, reason) }
        }
    }

    override fun incrementProfile(metric: Map<String, Any>?) {
        startMoment("edit_credit_card") { name ->
            with(purchaseFlow) {
                this?.momentStart(name, true, metric)
            }
        }
    }

    override fun editCreditCardComplete() {
        endMoment("edit_credit_card") { name ->
            with(purchaseFlow) { if (this != null) momentComplete(name) }
        }
    }

    override fun optIn() {
        endMoment("add_credit_card") { name ->
            with(purchaseFlow) { if (this != null) momentComplete(name) }
        }
    }

    override fun enableTracking() {
        endMoment("add_shipping_address") { name ->
            with(purchaseFlow) { if (this != null) momentComplete(name) }
        }
    }

    override fun registerProperties(attributes: Map<String, Any>?) {
        startMoment("add_shipping_address") { name ->
            with(purchaseFlow) {
                this?.momentStart(name, false, attributes)
            }
        }
    }

    override fun setSuperProperties(properties: Map<String, Any>?) {
        // The moment starts on the new local flow, not on purchaseFlow, so it is recorded even if
        // no earlier flow exists.
        val flow = PurchaseFlow()
        startMoment("payment_start") { name ->
            flow.momentStart(name, true, properties)
        }
        purchaseFlow = flow
    }

    override fun clearUserData() {
        // Completion counterpart of trackLink for "payment_start".
        endMoment("payment_start") { name ->
            with(purchaseFlow) { if (this != null) momentComplete(name) }
        }
    }

    override fun removeUserProperty(identifier: String) {
        with(getEmbrace()) { endEvent("buy_now", identifier) }
    }

    override fun clearCache() {
        // Opened here and closed by shutdown.
        getEmbrace().startEvent("log_out")
    }

    override fun disableTracking() {
        endMoment("edit_shipping_address") { name ->
            with(purchaseFlow) { if (this != null) momentComplete(name) }
        }
    }

    override fun onAppBackground() {
        // Completing the purchase does not clear activeMoments; later end calls find purchaseFlow
        // null, send nothing and only remove their entries.
        purchaseFlow?.purchaseComplete()
        purchaseFlow = null
    }

    override fun trackShare(reason: String?) {
        endMoment("add_upsell") { name ->
            with(purchaseFlow) { if (this != null) momentFail(name, reason) }
        }
    }

    override fun reset() {
        // Closes the "show_invoices" event that setUserProperties opened.
        getEmbrace().endEvent("show_invoices")
    }

    override fun pause() {
        // Completes only when a registration flow exists, then clears it so a second pause does
        // nothing.
        with(registrationFlow) { if (this != null) registrationComplete() }
        registrationFlow = null
    }

    override fun flushQueue() {
        endMoment("add_upsell") { name ->
            with(purchaseFlow) { if (this != null) momentComplete(name) }
        }
    }

    override fun setCampaign(reason: String?) {
        endMoment("edit_credit_card") { name ->
            with(purchaseFlow) { if (this != null) momentFail(name, reason) }
        }
    }

    override fun onAppForeground() {
        // Completes "remove_upsell", opened by trackRevenue and failed by trackInstall.
        endMoment("remove_upsell") { name ->
            with(purchaseFlow) { if (this != null) momentComplete(name) }
        }
    }

    override fun shutdown() {
        // Ends the "log_out" event started by clearCache.
        getEmbrace().endEvent("log_out")
    }
}
