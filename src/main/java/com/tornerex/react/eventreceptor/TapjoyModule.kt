/*
 * Drives the Tapjoy SDK from the JavaScript actions "connect", "requestContent" and "showContent",
 * answering each one through EventReceptorModule. connect must succeed first, because the other
 * two actions reject while Tapjoy reports it is not connected. Placements are fetched with one
 * shared listener. requestedPlacements records, for each placement name, whether content should be
 * shown as soon as it finishes loading. The listener shows flagged content when it becomes ready,
 * clears the flag once content is shown, and after each dismissal requests fresh content without
 * showing it, so a placement stays preloaded.
 */
package com.tornerex.react.eventreceptor

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.tapjoy.TJActionRequest
import com.tapjoy.TJConnectListener
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.Tapjoy
import com.tornerex.THApplication
import com.tornerex.react.EventReceptorModule
import com.tornerex.utils.optLong
import com.tornerex.utils.optString
import java.util.HashMap
import java.util.Hashtable

/**
 * This module aids the Tapjoy sdk to serve ad content.
 */
object TapjoyModule {
    /**
     * Keyed by placement name, where true means show the content once it is ready. It is written
     * by requestPlacement and onContentShow. A name that was never requested reads as null, which
     * the ready check treats the same as false.
     */
    private val requestedPlacements = HashMap<String, Boolean>()

    private val listener = object: TJPlacementListener {
        override fun onContentReady(placement: TJPlacement) {
            // For example, showContent on a placement that is not ready stores true, so its
            // content is shown here on arrival. A preload stores false, so the content is only
            // cached.
            if (requestedPlacements[placement.name] == true) {
                placement.showContent()
            }
        }

        override fun onContentShow(placement: TJPlacement) {
            // Clearing the flag stops a later onContentReady from showing the same placement
            // again.
            requestedPlacements[placement.name] = false
        }

        override fun onContentDismiss(placement: TJPlacement) {
            // Reloads with showAfterCache false, so content is cached for the next showContent
            // without appearing by itself.
            requestPlacement(placement, false)
        }

        override fun onPurchaseRequest(placement: TJPlacement, request: TJActionRequest, productId: String) {}
        override fun onRewardRequest(placement: TJPlacement, request: TJActionRequest, itemId: String, quantity: Int) {}
        override fun onRequestSuccess(placement: TJPlacement) {}
        override fun onRequestFailure(placement: TJPlacement, error: TJError) {}
        override fun onClick(placement: TJPlacement) {}
    }

    /**
     * Returns the name of this module.
     */
    fun getName(): String {
        return "tapjoy"
    }

    /**
     * Handles events for Tapjoy module.
     * @param event Map containing the action
     * @param callback [Callback] to resolve or reject
     */
    fun handleEvent(event: ReadableMap, callback: Callback?) {
        when (event.optString("action")) {
            "connect" -> connect(event, callback)
            "requestContent" -> requestContent(event, callback)
            "showContent" -> showContent(event, callback)
            else -> EventReceptorModule.reportNotHandled(callback)
        }
    }

    /**
     * userId is required and is passed to Tapjoy as a decimal string. placementName is optional.
     */
    private fun connect(params: ReadableMap, callback: Callback?) {
        val sdkKey = params.optString("sdkKey")
        val userId = params.optLong("userId")
        val placementName = params.optString("placementName")

        // Rejecting here, before Tapjoy.connect, means a missing key or id never starts a
        // connection.
        if (sdkKey.isNullOrBlank() || userId == null) {
            rejectWithMessage(callback, "sdkKey and userId are required")
            return
        }

        Tapjoy.connect(THApplication.appContext, sdkKey, Hashtable(), object: TJConnectListener {
            // The callback resolves before the user id is set and before any preload, so JS may
            // continue before those steps run.
            override fun onConnectSuccess() {
                resolveSuccess(callback)

                // Set user id.
                Tapjoy.setUserID(userId.toString())

                // Request placement if placement name is passed.
                if (placementName != null) {
                    // A placement named at connect time is preloaded without being shown.
                    requestPlacement(getPlacement(placementName), false)
                }
            }

            override fun onConnectFailure() {
                rejectWithMessage(callback, "onConnectFailure")
            }
        })
    }

    private fun requestContent(params: ReadableMap, callback: Callback?) {
        val placementName = params.optString("placementName")

        if (!Tapjoy.isConnected()) {
            rejectWithMessage(callback, "tapjoy not connected")
            return
        }

        if (placementName.isNullOrBlank()) {
            rejectWithMessage(callback, "placementName is required")
            return
        }

        val placement = getPlacement(placementName)

        // Request new content if none is ready
        if (!placement.isContentReady) {
            // Only a placement that is not ready is requested, with showAfterCache false. The
            // callback resolves at once rather than when content arrives.
            requestPlacement(placement, false)
        }

        resolveSuccess(callback)
    }

    private fun showContent(params: ReadableMap, callback: Callback?) {
        val placementName = params.optString("placementName")

        if (!Tapjoy.isConnected()) {
            rejectWithMessage(callback, "tapjoy not connected")
            return
        }

        if (placementName.isNullOrBlank()) {
            rejectWithMessage(callback, "placementName is required")
            return
        }

        val placement = getPlacement(placementName)

        // Ready content is shown now. Otherwise the request sets the flag, so onContentReady shows
        // the content once it loads. In both cases success is reported immediately, not when
        // content appears.
        if (placement.isContentReady) {
            placement.showContent()
        } else {
            requestPlacement(placement, true)
        }

        resolveSuccess(callback)
    }

    /**
     * The flag is set before the request so the listener can see it when content becomes ready. A
     * new request overwrites any earlier flag for the same name.
     */
    private fun requestPlacement(placement: TJPlacement, showAfterCache: Boolean = false) {
        requestedPlacements[placement.name] = showAfterCache
        placement.requestContent()
    }

    private fun getPlacement(placementName: String): TJPlacement {
        // Set current activity to Tapjoy
        Tapjoy.setActivity(THApplication.getCurrentActivity())
        // Tapjoy is pointed at the current activity before each lookup, and the shared listener is
        // attached, so every placement reports to the flag logic above.
        return Tapjoy.getPlacement(placementName, listener)
    }

    private fun resolveSuccess(callback: Callback?) {
        EventReceptorModule.reportSuccess(callback)
    }

    private fun rejectWithMessage(callback: Callback?, message: String) {
        EventReceptorModule.reportError(callback, message)
    }
}
