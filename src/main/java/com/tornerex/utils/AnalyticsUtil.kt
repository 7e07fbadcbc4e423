/*
 * Sends app events to Facebook's AppEventsLogger and writes lines and exceptions to
 * THInsightsManager. Facebook events are sent only after initLogger has created the logger and
 * only while the "client_side_facebook_app_events" feature is enabled; before that they are
 * silently dropped. Some events also update the cached user via UserManager, so that a one-time
 * event fires only once. Many of the older screens' calls simply become log lines.
 */
package com.tornerex.utils

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import com.facebook.appevents.AppEventsLogger
import com.tornerex.analytics.AnalyticsEvent
import com.tornerex.analytics.THAnalytics
import com.tornerex.analytics.THInsightsManager
import com.tornerex.domain.repository.UserManager
import com.tornerex.managers.AssetManager
import timber.log.Timber
import java.math.BigDecimal
import java.util.Currency

object AnalyticsUtil {

    /**
     * Stays null until initLogger runs; logEvent and sendPurchaseEvent check it, so events sent
     * earlier are lost.
     */
    private var logger: AppEventsLogger? = null

    @JvmStatic
    fun initLogger(context: Context) {
        logger = AppEventsLogger.newLogger(context)
    }

    /**
     * A line for the crash reports' log.
     */
    @JvmStatic
    fun log(message: String?) {
        // A null message is written as an empty line.
        THInsightsManager.logMessage(message.orEmpty())
    }

    /**
     * Reports a caught exception to the insights providers.
     */
    @JvmStatic
    fun logException(throwable: Throwable) {
        // An exception without a message is labelled with its class name, for example
        // "IOException".
        THInsightsManager.logException(throwable.message ?: throwable.javaClass.simpleName, throwable = throwable)
    }

    /**
     * Records which "th_" notification channels are currently enabled and logs any channel that
     * was enabled and is now turned off. On devices below Android O it does nothing.
     */
    fun syncNotificationChannelStatus(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channels = manager.notificationChannels
            for (channel in channels) {
                if (channel.id.startsWith("th_")) {
                    val originallyEnabled = SharedPreferencesUtil.isChannelEnabled(channel.id)
                    // A channel also counts as disabled when the app's notifications are switched
                    // off as a whole, even if its importance is above none.
                    val nowEnabled = channel.importance != NotificationManager.IMPORTANCE_NONE && NotificationManagerCompat.from(context).areNotificationsEnabled()
                    if (originallyEnabled && !nowEnabled) {
                        Timber.i("NOTIFICATION CHANNEL ${channel.id} -- Enabled? : $nowEnabled")
                    }
                    // The stored value is overwritten on every call, so a switch-off is logged
                    // only once.
                    SharedPreferencesUtil.setChannelEnabled(channel.id, nowEnabled)
                }
            }
        }
    }

    fun logRegistration(authMethod: String) {
        // Any other value, including an empty or unknown method, is reported as "Email".
        val authMethodString = when (authMethod) {
            "facebook" -> "Facebook"
            "google" -> "GooglePlus"
            else -> "Email"
        }

        val properties = Bundle().apply {
            putString("fb_registration_method", authMethodString)
        }

        logEvent("fb_mobile_complete_registration", properties)
    }

    fun logAchievementUnlock() {
        val properties = Bundle()

        // With no current user, nothing is logged and no count changes.
        UserManager.getCurrentUser()?.let {
            // The event fires only when the count is 0 before the increment, so only for the
            // user's first bid: 0 fires, then 1, 2 and so on do not.
            if (it.bidsCount == 0) {
                logEvent("fb_mobile_achievement_unlocked", properties)
            }
            it.bidsCount = it.bidsCount + 1
            UserManager.cacheUser(it)
        }
    }

    /**
     * Sends a purchase event, and also an initiated-checkout event the first time a paid date is
     * recorded for the user.
     */
    fun logPurchase(amount: Float, currencyCode: String, productId: Long) {
        try {
            // An unknown currency code throws here, and the catch below drops both events.
            val currency = Currency.getInstance(currencyCode)
            val purchaseAmount = BigDecimal.valueOf(amount.toDouble())
            val properties = Bundle().apply {
                putInt("fb_num_items", 1)
                putString("fb_currency", currencyCode)
                putLong("fb_content_id", productId)
                putString("fb_content_type", "product")
            }
            sendPurchaseEvent(purchaseAmount, currency, properties)

            // If user's first lot paid date has not previously been set - log initiated checkout event
            UserManager.getCurrentUser()?.let {
                if (TextUtils.isEmpty(it.firstLotPaidAt)) {
                    // Setting and caching the date before logging means the checkout event is sent
                    // at most once for each cached user.
                    it.firstLotPaidAt = DateTimeUtil.formatIso8601NoZ(DateTimeUtil.nowMillis())
                    UserManager.cacheUser(it)
                    logEvent("fb_mobile_initiated_checkout", properties, amount.toDouble())
                }
            }
        } catch (e: Exception) {
            // Any failure, including failures from caching the user, is only logged at debug
            // level.
            Timber.d(e, "Facebook Event Log Exception")
        }
    }

    fun logContentView(productId: Long) {
        val properties = Bundle().apply {
            putLong("fb_content_id", productId)
            putString("fb_content_type", "product")
        }
        logEvent("fb_mobile_content_view", properties)
    }

    fun logAddToCart(productId: Long, currencyCode: String, amount: Float) {
        val properties = Bundle().apply {
            putInt("fb_num_items", 1)
            putString("fb_currency", currencyCode)
            putLong("fb_content_id", productId)
            putString("fb_content_type", "product")
        }
        logEvent("fb_mobile_add_to_cart", properties, amount.toDouble())
    }

    /**
     * A search the user ran, typed or picked from the suggestions, as the searched app event.
     */
    @JvmStatic
    fun trackSearch(term: String, searchType: String) {
        logEvent(com.facebook.appevents.AppEventsConstants.EVENT_NAME_SEARCHED, Bundle().apply {
            putString(com.facebook.appevents.AppEventsConstants.EVENT_PARAM_SEARCH_STRING, term)
            putString("search_type", searchType)
        })
    }

    /**
     * A user event, queued for the app's analytics endpoint like every other.
     */
    @JvmStatic
    fun track(event: AnalyticsEvent) = THAnalytics.track(event)

    /**
     * Facebook events are sent only when the feature flag is on, the logger exists and the name is
     * not empty.
     */
    private fun logEvent(name: String, properties: Bundle, amount: Double? = null) {
        if (AssetManager.isFeatureEnabled("client_side_facebook_app_events") &&
                logger != null && !TextUtils.isEmpty(name)) {
            amount?.let {
                // With an amount, the overload that takes a value to sum is used; without one, the
                // plain event is sent.
                logger?.logEvent(name, it, properties)
            } ?: logger?.logEvent(name, properties)
        }
    }

    private fun sendPurchaseEvent(purchaseAmount: BigDecimal, currency: Currency, properties: Bundle) {
        // Purchases use the same feature flag as the other events but skip the name check.
        if (!AssetManager.isFeatureEnabled("client_side_facebook_app_events")) return
        logger?.logPurchase(purchaseAmount, currency, properties) ?: return
    }

    // The older screens' tracking calls: each is logged as a line.
    @JvmStatic
    fun onActivityResumed() = log("Activity resumed")

    @JvmStatic
    fun onActivityPaused() = log("Activity paused")

    @JvmStatic
    fun setCurrentActivity(activity: android.app.Activity) = log("Current activity: " + activity.javaClass.simpleName)

    @JvmStatic
    fun setApplication(application: android.app.Application) = log("Application: " + application.javaClass.simpleName)

    @JvmStatic
    fun trackInvoicesMenuTap() = log("Invoices menu tap")

    @JvmStatic
    fun trackPayflowStart() = log("Payflow start")

    @JvmStatic
    fun trackLotWon() = log("Lot won")

    @JvmStatic
    fun flush() = log("Flush")

    @JvmStatic
    fun startSession() = log("Session start")

    @JvmStatic
    fun initializeTracking() = log("Tracking initialized")

    @JvmStatic
    fun trackOnboardingStarted() = log("Onboarding started")

    @JvmStatic
    fun trackOnboardingFinished() = log("Onboarding finished")

    @JvmStatic
    fun trackSignInSucceeded() = log("Sign-in succeeded")

    @JvmStatic
    fun trackSignUpSkipped() = log("Sign-up skipped")

    @JvmStatic
    fun trackPromoSkipped() = log("Promo skipped")

    @JvmStatic
    fun incrementCounter(counter: String) = log("Counter: $counter")

    /**
     * Same as setCurrentActivity.
     */
    @JvmStatic
    fun setActivity(activity: android.app.Activity) = setCurrentActivity(activity)

    @JvmStatic
    fun initializeAttribution(context: Context) = log("Attribution initialized")

    @JvmStatic
    fun trackOneTapLogin(switchedUser: Boolean, succeeded: Boolean) = log("One-tap login: switched user $switchedUser, succeeded $succeeded")

    /**
     * The older lot screens' alert events, as lines of the crash reports' log.
     */
    @JvmStatic
    fun trackSetAlert() = log("alert set")

    @JvmStatic
    fun trackAlertRequest(source: String?) = log("alert request: $source")

    @JvmStatic
    fun trackAlertSuccess(source: String?) = log("alert success: $source")

    /**
     * The older home's tab taps (auctions, catalogs, reminders).
     */
    @JvmStatic
    fun trackNavigationClick(tab: String) = log("Navigation click: $tab")
}
