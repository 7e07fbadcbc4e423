package com.tornerex.push

import android.content.Intent
import android.os.Bundle

/**
 * One shared instance per process; pendingExtras stays null until a Braze push without a "uri"
 * extra is opened.
 */
class PushNotificationHandler private constructor() {
    companion object {
        /**
         * Local broadcast of a push bundle (extra "push_bundle") handed straight to the app.
         */
        const val PUSH_ACTION = "com.tornerex.push.PUSH_RECEIVED"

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
