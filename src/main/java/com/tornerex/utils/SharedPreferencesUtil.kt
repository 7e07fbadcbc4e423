package com.tornerex.utils

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.tornerex.THApplication

object SharedPreferencesUtil {
    private var preferences: SharedPreferences? = null
    private const val prefVersionName = "prefVersionName"
    private const val prefBuildNumber = "build_number"
    private const val prefDefaultPayment = "com.tornerex.default_payment"
    private const val prefAppConfig = "app_config1106"
    private const val prefAssets = "assets1106"
    private const val prefNavigationSettings = "navigation_settings"
    private const val prefReminderTutorialShown = "reminder_tutorial_shown"
    private const val prefAdvertisingId = "advertising_id"

    /**
     * Returns an empty string, never null, when no ID was stored.
     */
    @JvmStatic
    val advertisingId: String
        get() = getPreferences().getString(prefAdvertisingId, "") ?: ""

    @JvmStatic
    fun setAdvertisingId(adId: String) {
        val editor = getPreferences().edit()
        editor.putString(prefAdvertisingId, adId)
        editor.apply()
    }

    fun remove(key: String) {
        getPreferences().edit().remove(key).apply()
    }

    @JvmStatic
    fun clearLegacyPreferences() {
        // All removals land in one batch; this also clears the values read by appConfig and
        // assets.
        val editor = getPreferences().edit()
        editor.remove(prefReminderTutorialShown)
        editor.remove(prefDefaultPayment)
        editor.remove(prefAppConfig)
        editor.remove(prefAssets)
        editor.apply()
    }

    /**
     * Reads 0 when no build number was stored.
     */
    @JvmStatic
    var buildNumber: Int
        get() = getPreferences().getInt(prefBuildNumber, 0)
        set(buildNumberValue) {
            getPreferences().edit().putInt(prefBuildNumber, buildNumberValue).apply()
        }

    var assets: String?
        get() = getPreferences().getString(prefAssets, null)
        set(assets) {
            // Storing null removes the key, so the getter returns null again.
            getPreferences().edit().putString(prefAssets, assets).apply()
        }

    var appConfig: String?
        get() = getPreferences().getString(prefAppConfig, null)
        set(appConfig) {
            getPreferences().edit().putString(prefAppConfig, appConfig).apply()
        }

    fun removeAppConfig() {
        getPreferences().edit().remove(prefAppConfig).apply()
    }

    @JvmStatic
    fun clearNavigationSettings() {
        getPreferences().edit().remove(prefNavigationSettings).apply()
    }

    fun setChannelEnabled(channelId: String, enabled: Boolean) {
        // Channel IDs are used as raw keys in the same default file as the other preferences.
        getPreferences().edit().putBoolean(channelId, enabled).apply()
    }

    fun isChannelEnabled(channelId: String): Boolean {
        // Channels that were never set count as enabled.
        return getPreferences().getBoolean(channelId, true)
    }

    /**
     * Created on first use, so THApplication.getInstance() must be ready before any preference is
     * read or written.
     */
    fun getPreferences(): SharedPreferences {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(
                THApplication.getInstance()
            )
        }
        return preferences!!
    }

    @JvmStatic
    fun setVersionName(versionName: String) {
        getPreferences().edit().putString(prefVersionName, versionName).apply()
    }

    /**
     * Whether the last payment went through Android Pay, which checkout then offers first.
     */
    @JvmStatic
    fun isAndroidPaySelected(): Boolean = getPreferences().getBoolean("android_pay_used", false)

    @JvmStatic
    fun setAndroidPayUsed(used: Boolean) {
        getPreferences().edit().putBoolean("android_pay_used", used).apply()
    }

    /**
     * While set, the payment method dialog preselects no method, so the user picks one.
     */
    @JvmStatic
    fun isPaymentMethodSelectionForced(): Boolean = getPreferences().getBoolean("payment_method_selection_forced", false)

    @JvmStatic
    fun setPaymentMethodSelectionForced(forced: Boolean) {
        getPreferences().edit().putBoolean("payment_method_selection_forced", forced).apply()
    }

    @JvmStatic
    fun setMonkeyEnabled(enabled: Boolean) {
        getPreferences().edit().putBoolean("monkey_enabled", enabled).apply()
    }

    @JvmStatic
    fun isMonkeyEnabled(): Boolean = getPreferences().getBoolean("monkey_enabled", false)

    @JvmStatic
    fun setMonkeyUser(user: String?) {
        getPreferences().edit().putString("monkey_user", user).apply()
    }

    @JvmStatic
    fun setMonkeyPassword(password: String?) {
        getPreferences().edit().putString("monkey_password", password).apply()
    }

    /**
     * A one-time notice shows until dismissNotice is called with its key.
     */
    @JvmStatic
    fun shouldShowNotice(key: String): Boolean = !getPreferences().getBoolean("notice_dismissed_$key", false)

    @JvmStatic
    fun dismissNotice(key: String) {
        getPreferences().edit().putBoolean("notice_dismissed_$key", true).apply()
    }

    /**
     * The older screens' record of the activity paused last (null name: none) and when.
     */
    @JvmStatic
    fun setLastPausedActivity(name: String?, time: Long) {
        getPreferences().edit().putString("last_paused_activity", name).putLong("last_paused_time", time).apply()
    }

    /**
     * The older screens' one-time events (onboarding seen, auction room entered).
     */
    enum class Event { ONBOARDING, ENTER_AUCTION_ROOM }

    @JvmStatic
    fun getEventFlag(event: Event): Boolean = getPreferences().getBoolean("event_" + event.name, false)

    @JvmStatic
    fun setEventFlag(event: Event, flag: Boolean) {
        getPreferences().edit().putBoolean("event_" + event.name, flag).apply()
    }

    /**
     * When the user last bid in the warm-up (0: never); a recent one makes the next bid eligible
     * and pending.
     */
    @JvmStatic
    fun getLastBidWarmUpTime(): Long = getPreferences().getLong("last_bid_warm_up_time", 0L)

    @JvmStatic
    fun setWarmUpBidEligible() {
        getPreferences().edit().putBoolean("warm_up_bid_eligible", true).apply()
    }

    @JvmStatic
    fun setWarmUpBidPending() {
        getPreferences().edit().putBoolean("warm_up_bid_pending", true).apply()
    }

    @JvmStatic
    fun setLastLoginEmail(email: String?) {
        val accounts = listOfNotNull(email) + getCachedAccounts().filter { it != email }
        getPreferences().edit().putString("last_login_email", email)
            .putString("cached_accounts", accounts.joinToString("\n")).apply()
    }

    @JvmStatic
    fun setBidWarningShown(shown: Boolean) {
        getPreferences().edit().putBoolean("bid_warning_shown", shown).apply()
    }

    /**
     * A request the older sign-up kept for after sign-in (its action), if any.
     */
    @JvmStatic
    fun getPendingRequest(): String? = getPreferences().getString("pending_request", null)

    @JvmStatic
    fun hasPendingRequest(): Boolean = getPendingRequest() != null

    /**
     * The older screens skip every lot action (alerts, buy now) while this is set.
     */
    @JvmStatic
    fun isActionBlocked(): Boolean = getPreferences().getBoolean("action_blocked", false)

    /**
     * The sound effects' setting (More menu); on until turned off.
     */
    @JvmStatic
    fun isSoundsEnabled(): Boolean = getPreferences().getBoolean("sounds_enabled", true)

    @JvmStatic
    fun setSoundsEnabled(enabled: Boolean) {
        getPreferences().edit().putBoolean("sounds_enabled", enabled).apply()
    }

    /**
     * The older client's hosts config (hosts.conf, ConfigUtil).
     */
    @JvmStatic
    fun setHost(host: String) {
        getPreferences().edit().putString("host", host).apply()
    }

    @JvmStatic
    fun setProtocol(protocol: String) {
        getPreferences().edit().putString("protocol", protocol).apply()
    }

    /**
     * The older lot grids set no reminders while this is on.
     */
    @JvmStatic
    fun isAlertsDisabled(): Boolean = getPreferences().getBoolean("alerts_disabled", false)

    /**
     * Whether the reminder confirmation dialog was shown; it is shown once.
     */
    @JvmStatic
    fun isReminderConfirmationShown(): Boolean = getPreferences().getBoolean("reminder_confirmation_shown", false)

    @JvmStatic
    fun setReminderConfirmationShown(shown: Boolean) {
        getPreferences().edit().putBoolean("reminder_confirmation_shown", shown).apply()
    }

    /**
     * The checkout's last chosen way to pay ("credit_card_payment", "paypal_payment",
     * "googlepay_payment"); cleared with the legacy preferences.
     */
    @JvmStatic
    fun savePaymentType(paymentType: String?) {
        getPreferences().edit().putString(prefDefaultPayment, paymentType).apply()
    }

    @JvmStatic
    fun getSelectedPaymentType(): String? = getPreferences().getString(prefDefaultPayment, null)

    /**
     * The banners (by id) the user dismissed on the older auctions screen.
     */
    @JvmStatic
    fun markBannerDismissed(bannerId: String?) {
        val dismissed = HashSet(getPreferences().getStringSet("dismissed_banners", emptySet<String>()) ?: emptySet<String>())
        dismissed.add(bannerId.toString())
        getPreferences().edit().putStringSet("dismissed_banners", dismissed).apply()
    }

    /**
     * The older home clears this once it has opened; the banner popup of the older auctions list
     * shows at most once a day after the date kept here.
     */
    @JvmStatic
    fun setPendingNavigation(pending: Boolean) {
        getPreferences().edit().putBoolean("pending_navigation", pending).apply()
    }

    @JvmStatic
    fun getLastBannerDate(): java.util.Date? =
        getPreferences().getLong("last_banner_date", 0L).let { if (it == 0L) null else java.util.Date(it) }

    @JvmStatic
    fun setLastBannerDate(date: java.util.Date) {
        getPreferences().edit().putLong("last_banner_date", date.time).apply()
    }

    /**
     * The emails last used to log in on this device (setLastLoginEmail), the latest first; the
     * older sign-up dialog offers them. Empty when there are none.
     */
    @JvmStatic
    fun getCachedAccounts(): Array<String> =
        getPreferences().getString("cached_accounts", null)?.split("\n")?.filter { it.isNotEmpty() }?.toTypedArray() ?: arrayOf()

    /**
     * Whether the user asked, at the older sign-up dialog, to merge the accounts used on this device.
     */
    @JvmStatic
    fun setRequestMerge(requestMerge: Boolean) {
        getPreferences().edit().putBoolean("request_merge", requestMerge).apply()
    }
}
