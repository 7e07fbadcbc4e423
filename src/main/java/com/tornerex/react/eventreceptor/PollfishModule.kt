/*
 * Bridges JavaScript actions to the Pollfish survey SDK: handleEvent reads the event's "action"
 * and routes "start" and "showSurvey" to private handlers, reporting any other action as not
 * handled. start builds SDK params from the "config" map, registers this object as the
 * survey-received listener and initialises the SDK on the current activity's UI thread. showSurvey
 * then displays a survey on that same thread. Each handler answers the JS callback through
 * EventReceptorModule with either success or an error message. When the SDK reports a survey,
 * onPollfishSurveyReceived copies its details into a map and emits it as a
 * "PollfishSurveyAvailable" event through the current NavigationActivity.
 */
package com.tornerex.react.eventreceptor

import android.util.Log
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.pollfish.classes.SurveyInfo
import com.pollfish.constants.UserProperties
import com.pollfish.interfaces.PollfishReceivedSurveyListener
import com.pollfish.main.PollFish
import com.tornerex.THApplication
import com.tornerex.domain.repository.UserManager
import com.tornerex.features.home.NavigationActivity
import com.tornerex.react.EventReceptorModule
import com.tornerex.utils.optString

/**
 * Pollfish module for handling Pollfish survey SDK functionality.
 */
object PollfishModule : PollfishReceivedSurveyListener {

    /**
     * Returns the name of this module.
     */
    fun getName(): String = "pollfish"

    /**
     * Handles events for this module.
     * @param event The event including the action.
     * @param callback The callback to resolve or reject.
     */
    fun handleEvent(event: ReadableMap, callback: Callback?) {
        // A null or unrecognised action falls to the else branch, so the callback is always
        // answered.
        val action = event.optString("action")
        when (action) {
            "start" -> start(event, callback)
            "showSurvey" -> showSurvey(event, callback)
            else -> EventReceptorModule.reportNotHandled(callback)
        }
    }

    /**
     * Starts the Pollfish survey SDK.
     */
    private fun start(params: ReadableMap, callback: Callback?) {
        val config = params.getMap("config")
        val apiKey = config.optString("apiKey")

        // A null or blank key rejects before any SDK call, so nothing is initialised.
        if (apiKey.isNullOrBlank()) {
            rejectWithMessage(callback, "apiKey is required")
            return
        }

        if (config == null) {
            rejectWithMessage(callback, "config is required")
            return
        }

        val requestUuid = UserManager.getUserId()
        // Each flag is true only when the key exists and holds true; a missing key yields false,
        // and hasKey keeps getBoolean from being called on an absent key.
        val releaseMode = config.hasKey("releaseMode") && config.getBoolean("releaseMode")
        val offerwallMode = config.hasKey("offerwallMode") && config.getBoolean("offerwallMode")
        val rewardMode = config.hasKey("rewardMode") && config.getBoolean("rewardMode")

        // Convert custom key-value attributes to string values
        val userProperties = UserProperties()
        if (config.hasKey("userAttributes")) {
            val userAttributes = config.getMap("userAttributes")?.toHashMap()
            // Values come from the bridge as Double or ArrayList. A Double is truncated to an int,
            // so 3.7 becomes "3". A list [1.0, 2.9] becomes "[1, 2]". Other list elements are
            // kept in their string form.
            userAttributes?.entries?.forEach { entry ->
                val convertedValue = when (val value = entry.value) {
                    is Double -> value.toInt().toString()
                    is ArrayList<*> -> value.map { if (it is Double) it.toInt() else it }.joinToString(prefix = "[", postfix = "]")
                    else -> value.toString()
                }
                // Each attribute becomes custom data on the UserProperties that are passed into
                // the params built below.
                userProperties.setCustomData(entry.key, convertedValue)
            }
        }

        // Registering this object as the listener routes survey notifications to
        // onPollfishSurveyReceived. requestUUID ties the request to the user id from UserManager.
        val paramsBuilder = PollFish.ParamsBuilder(apiKey)
            .pollfishReceivedSurveyListener(this)
            .releaseMode(releaseMode)
            .offerWallMode(offerwallMode)
            .userProperties(userProperties)
            .rewardMode(rewardMode)
            .requestUUID(requestUuid)
            .build()

        val activity = THApplication.getCurrentActivity()
        // Without an activity the SDK is not initialised and the JS side gets an error.
        if (activity == null) {
            Log.e("PollfishModule", "Couldn't get current activity")
            rejectWithMessage(callback, "Couldn't get current activity")
            return
        }

        // initWith is posted to the UI thread, and the callback resolves only after it has been
        // called there.
        activity.runOnUiThread {
            PollFish.initWith(activity, paramsBuilder)
            resolveSuccess(callback)
        }
    }

    /**
     * Shows the Pollfish survey.
     */
    private fun showSurvey(params: ReadableMap, callback: Callback?) {
        // Like start, this needs a current activity. The show call is posted to the UI thread, and
        // success is reported after it.
        val activity = THApplication.getCurrentActivity()
        if (activity == null) {
            Log.e("PollfishModule", "Couldn't get current activity")
            rejectWithMessage(callback, "Couldn't get current activity")
            return
        }

        activity.runOnUiThread {
            PollFish.show()
            resolveSuccess(callback)
        }
    }

    /**
     * Called by the SDK when a survey is received. A null surveyInfo is treated as offerwall mode
     * and sends an empty map. Otherwise CPA, IR, LOI, reward value, survey class and reward name
     * are copied under snake_case keys.
     */
    override fun onPollfishSurveyReceived(surveyInfo: SurveyInfo?) {
        val activity = THApplication.getCurrentActivity()
        if (activity == null) {
            Log.e("PollfishModule", "Couldn't get current activity")
            return
        }

        val application = activity.application as ReactApplication
        val reactInstanceManager = application.reactNativeHost.reactInstanceManager
        // Returns without emitting anything when no React instance manager exists.
        if (reactInstanceManager == null) {
            Log.e("PollfishModule", "Couldn't get react instance manager")
            return
        }

        val surveyAvailableData = WritableNativeMap()
        if (surveyInfo == null) {
            Log.d("PollfishModule", "Offerwall mode available")
        } else {
            Log.d("PollfishModule", "Survey mode available")
            surveyAvailableData.putInt("survey_cpa", surveyInfo.surveyCPA)
            surveyAvailableData.putInt("survey_ir", surveyInfo.surveyIR)
            surveyAvailableData.putInt("survey_loi", surveyInfo.surveyLOI)
            surveyAvailableData.putInt("reward_value", surveyInfo.rewardValue)
            surveyAvailableData.putString("survey_class", surveyInfo.surveyClass)
            surveyAvailableData.putString("reward_name", surveyInfo.rewardName)
        }

        // Emit event to React Native
        val navigationActivity = THApplication.getCurrentActivity() as? NavigationActivity
        // The activity is read again here, and the safe cast means no event is sent when the
        // current activity is not a NavigationActivity.
        navigationActivity?.emitSurveyEvent("PollfishSurveyAvailable", surveyAvailableData)
    }

    /**
     * This wrapper and rejectWithMessage delegate to EventReceptorModule, so every handler reports
     * its outcome the same way.
     */
    private fun resolveSuccess(callback: Callback?) {
        EventReceptorModule.reportSuccess(callback)
    }

    private fun rejectWithMessage(callback: Callback?, message: String) {
        EventReceptorModule.reportError(callback, message)
    }
}
