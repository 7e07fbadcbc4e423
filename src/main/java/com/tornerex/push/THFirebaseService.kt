/*
 * Receives each new Firebase messaging token and passes it both to Braze push registration and to
 * the ad analytics provider.
 */
package com.tornerex.push

import com.appboy.Appboy
import com.google.firebase.messaging.FirebaseMessagingService
import com.tornerex.analytics.THAdAnalytics

class THFirebaseService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        Appboy.getInstance(applicationContext).registerAppboyPushMessages(token)
        THAdAnalytics.provider.trackDeepLink(applicationContext, token)
    }
}
