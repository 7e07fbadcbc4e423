/*
 * Handles MoPub rewarded-ad actions sent from JavaScript and sends ad events back. handleAction
 * dispatches on the event's action string to start, loadAd or showAd. Each of these needs a
 * non-blank adUnitId and a current activity, reports failure through the callback otherwise, and
 * runs its SDK call on the UI thread. start initializes the SDK and installs the rewarded-ad
 * listener, so it must run before ad events can reach JavaScript. The listener turns each ad
 * callback into a string map and passes it to the current activity's sendEvent.
 */
package com.tornerex.react.eventreceptor

import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedAdListener
import com.mopub.mobileads.MoPubRewardedAdManager
import com.mopub.mobileads.MoPubRewardedAds
import com.tornerex.THApplication
import com.tornerex.base.BaseActivity
import com.tornerex.domain.repository.UserManager
import com.tornerex.react.EventReceptorModule
import com.tornerex.utils.optString
import timber.log.Timber

object MoPubModule {

    fun getName(): String {
        return "mopub"
    }

    fun handleAction(event: ReadableMap, callback: Callback?) {
        // A missing or unrecognised action is reported as not handled rather than as an error.
        when (event.optString("action")) {
            "start" -> start(event, callback)
            "loadAd" -> loadAd(event, callback)
            "showAd" -> showAd(event, callback)
            else -> EventReceptorModule.reportNotHandled(callback)
        }
    }

    /**
     * The event is dropped with only a log line when there is no current activity or instance
     * manager, and goes nowhere if the activity is not a BaseActivity. All values are strings, so
     * numbers and booleans reach JavaScript as text.
     */
    private fun dispatchEventToReactNative(eventName: String, params: Map<String, String>) {
        Timber.d("sendEvent $eventName, ${params.entries.joinToString { "${it.key} -> ${it.value}" }}}")
        val activity = THApplication.getCurrentActivity()
        if (activity == null) {
            Timber.e("Couldn't get current activity")
            return
        }
        val application = activity.application
        // Hard cast, so this throws ClassCastException if the application is not a
        // ReactApplication.
        val reactNativeHost: ReactNativeHost = (application as ReactApplication).reactNativeHost
        reactNativeHost.reactInstanceManager ?: run {
            Timber.e("Couldn't get react instance manager")
            return
        }
        val eventData = WritableNativeMap()
        params.forEach {
            eventData.putString(it.key, it.value)
        }
        (activity as? BaseActivity)?.sendEvent(eventName, eventData)
    }

    /**
     * A new listener is built on each start call and replaces the one previously set on
     * MoPubRewardedAds.
     */
    private fun buildMoPubRewardedAdListener() = object : MoPubRewardedAdListener {
        override fun onRewardedAdLoadSuccess(adUnitId: String) {
            dispatchEventToReactNative("onRewardedAdLoadSuccess", mapOf("adUnitId" to adUnitId))
        }

        override fun onRewardedAdLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
            dispatchEventToReactNative("onRewardedAdLoadFailure", mapOf("adUnitId" to adUnitId, "errorCode" to errorCode.toString()))
        }

        override fun onRewardedAdStarted(adUnitId: String) {
            dispatchEventToReactNative("onRewardedAdStarted", mapOf("adUnitId" to adUnitId))
        }

        override fun onRewardedAdShowError(adUnitId: String, errorCode: MoPubErrorCode) {
            dispatchEventToReactNative("onRewardedAdShowError", mapOf("adUnitId" to adUnitId, "errorCode" to errorCode.toString()))
        }

        override fun onRewardedAdClicked(adUnitId: String) {
            dispatchEventToReactNative("onRewardedAdClicked", mapOf("adUnitId" to adUnitId))
        }

        override fun onRewardedAdClosed(adUnitId: String) {
            dispatchEventToReactNative("onRewardedAdClosed", mapOf("adUnitId" to adUnitId))
        }

        // Several ad units can be credited at once, so their ids are joined with ", " into one
        // string; units a and b give "a, b". Amount and success flag are sent as text such as "10"
        // and "true".
        override fun onRewardedAdCompleted(adUnitIds: Set<String?>, reward: MoPubReward) {
            dispatchEventToReactNative("onRewardedAdCompleted", mapOf(
                    "adUnitId" to adUnitIds.joinToString(),
                    "rewardLabel" to reward.label,
                    "rewardAmount" to reward.amount.toString(),
                    "rewardCompleted" to reward.isSuccessful.toString()
            ))
        }
    }

    private fun start(event: ReadableMap, callback: Callback?) {
        val adUnitId = event.optString("adUnitId")
        // isNullOrBlank rejects null, empty and whitespace-only ids before any SDK work.
        if (adUnitId.isNullOrBlank()) {
            EventReceptorModule.reportError(callback, "adUnitId is required")
            return
        }
        val activity = THApplication.getCurrentActivity()
        if (activity == null) {
            Timber.e("Couldn't get current activity")
            EventReceptorModule.reportError(callback, "Couldn't get current activity")
            return
        }
        activity.runOnUiThread {
            // The ad unit id also serves as the SDK initialization id, and the log level and
            // legitimate-interest setting are fixed here.
            val sdkConfig = SdkConfiguration.Builder(adUnitId)
                    .withLogLevel(MoPubLog.LogLevel.INFO)
                    .withLegitimateInterestAllowed(false)
                    .build()
            MoPub.initializeSdk(activity, sdkConfig, object : SdkInitializationListener {
                override fun onInitializationFinished() {
                    // Success is reported only when initialization finishes, not when start
                    // returns.
                    EventReceptorModule.reportSuccess(callback)
                }
            })
            // Set right after initializeSdk is called, without waiting for initialization to
            // finish.
            MoPubRewardedAds.setRewardedAdListener(buildMoPubRewardedAdListener())
        }
    }

    private fun loadAd(event: ReadableMap, callback: Callback?) {
        val adUnitId = event.optString("adUnitId")
        if (adUnitId.isNullOrBlank()) {
            EventReceptorModule.reportError(callback, "adUnitId is required")
            return
        }
        val activity = THApplication.getCurrentActivity()
        if (activity == null) {
            Timber.e("Couldn't get current activity")
            EventReceptorModule.reportError(callback, "Couldn't get current activity")
            return
        }
        // Only the last parameter, the id from UserManager.getUserId, is supplied; the other three
        // are null.
        val requestParams = MoPubRewardedAdManager.RequestParameters(null, null, null, UserManager.getUserId())
        activity.runOnUiThread {
            MoPubRewardedAds.loadRewardedAd(adUnitId, requestParams)
            // Success means only that the load was requested; the outcome arrives later as an
            // onRewardedAdLoadSuccess or onRewardedAdLoadFailure event.
            EventReceptorModule.reportSuccess(callback)
        }
    }

    private fun showAd(event: ReadableMap, callback: Callback?) {
        val adUnitId = event.optString("adUnitId")
        if (adUnitId.isNullOrBlank()) {
            EventReceptorModule.reportError(callback, "adUnitId is required")
            return
        }
        val activity = THApplication.getCurrentActivity()
        if (activity == null) {
            Timber.e("Couldn't get current activity")
            EventReceptorModule.reportError(callback, "Couldn't get current activity")
            return
        }
        activity.runOnUiThread {
            // Whatever optString returns for customData is passed through as is. As with loading,
            // success only means the show call was made; failures arrive later as
            // onRewardedAdShowError.
            MoPubRewardedAds.showRewardedAd(adUnitId, event.optString("customData"))
            EventReceptorModule.reportSuccess(callback)
        }
    }
}
