/*
 * Holds the ad-attribution provider; reading provider before initialize throws, and each
 * initialize replaces it.
 */
package com.tornerex.analytics

import android.content.Context

object THAdAnalytics {
    lateinit var provider: THAdAnalyticsProvider
        private set

    fun initialize(context: Context) {
        provider = THSingularProvider()
        provider.initialize(context)
    }
}
