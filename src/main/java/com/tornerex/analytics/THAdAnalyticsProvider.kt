/*
 * Contract for an ad-attribution provider: setup from a Context or an Application, handling of
 * incoming intents and deep links, activity and event tracking, and its attribution id and link.
 */
package com.tornerex.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent

interface THAdAnalyticsProvider {
    fun handleIntent(context: Context?, intent: Intent?)

    fun trackActivity(activity: Activity)

    fun trackDeepLink(context: Context, deepLink: String?)

    fun trackEvent(event: String?)

    fun initialize(context: Context)

    fun initialize(application: Application)

    fun getAttributionId(): String

    fun getAttributionLink(): String?
}
