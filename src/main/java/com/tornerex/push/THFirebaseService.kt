package com.tornerex.push

import com.appboy.Appboy
import com.google.firebase.messaging.FirebaseMessagingService
import com.tornerex.analytics.THAdAnalytics

class THFirebaseService : FirebaseMessagingService() {
    /**
     * Every new token goes to Braze so its pushes reach this device, and to the ad analytics
     * provider.
     */
    override fun onNewToken(s: String) {
        Appboy.getInstance(applicationContext).registerAppboyPushMessages(s)
        THAdAnalytics.provider.trackDeepLink(applicationContext, s)
    }
}
