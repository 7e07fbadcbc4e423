package com.tornerex.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Forwards install broadcasts to the current ad analytics provider.
 */
class THInstallReceiver : BroadcastReceiver() {
    /**
     * The provider is looked up on each broadcast, so whichever provider is current at that moment
     * receives it.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        THAdAnalytics.provider.handleIntent(context, intent)
    }
}
