/*
 * Forwards analytics calls from JavaScript to AnalyticsUtil, and React Native exposes the module
 * under the name returned by getName. Product ids and totals arrive as strings and are parsed here
 * before each call.
 */
package com.tornerex.react

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.tornerex.utils.AnalyticsUtil

class AnalyticsModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "Analytics"
    }

    @ReactMethod
    fun logBid(standardProductId: String) {
        AnalyticsUtil.logAchievementUnlock()
    }

    @ReactMethod
    fun logProductView(standardProductId: String) {
        // toLong throws NumberFormatException for an id such as "abc", so the id must be a decimal
        // integer string; the same holds for the ids in the two methods below, and total must
        // parse as a float.
        AnalyticsUtil.logContentView(standardProductId.toLong())
    }

    @ReactMethod
    fun logAddToCart(currencyCode: String, total: String, standardProductId: String) {
        AnalyticsUtil.logAddToCart(standardProductId.toLong(), currencyCode, total.toFloat())
    }

    @ReactMethod
    fun logPurchase(currencyCode: String, total: String, standardProductId: String, category: String) {
        AnalyticsUtil.logPurchase(total.toFloat(), currencyCode, standardProductId.toLong())
    }

}
