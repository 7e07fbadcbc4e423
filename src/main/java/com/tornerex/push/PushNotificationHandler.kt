package com.tornerex.push

import android.content.Intent
import android.os.Bundle

/**
 * One shared instance per process; pendingExtras stays null until a Braze push without a "uri"
 * extra is opened.
 */
class PushNotificationHandler private constructor() {
    companion object {
        private val INSTANCE = PushNotificationHandler()

        @JvmStatic
        fun getInstance() : PushNotificationHandler {
            return INSTANCE
        }

        /**
         * The extras of the push an activity was started for (its intent's extras), or null.
         */
        @JvmStatic
        fun getPushExtras(intent: Intent?): Bundle? = intent?.extras
    }

    var pendingExtras : Bundle? = null
}
