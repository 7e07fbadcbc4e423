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

        /**
         * The older screens' deep link as push extras: each query parameter, and the link itself
         * under "uri" when keepUri is set. Null without a link.
         */
        @JvmStatic
        fun getBundleFromUri(uri: android.net.Uri?, keepUri: Boolean): Bundle? {
            if (uri == null) return null
            val bundle = Bundle()
            for (name in uri.queryParameterNames) bundle.putString(name, uri.getQueryParameter(name))
            if (keepUri) bundle.putString("uri", uri.toString())
            return bundle
        }

        /**
         * A deep link as the bundle the app's screens read: the link under "redirect" and its
         * source under "view_source".
         */
        @JvmStatic
        fun buildBundle(context: android.content.Context, uri: android.net.Uri, source: String?): Bundle =
            Bundle().apply { putParcelable("redirect", uri); putString("view_source", source) }
    }

    var pendingExtras : Bundle? = null

    private var attachedActivity: android.app.Activity? = null

    /**
     * The older screens attach the activity in front while it is resumed and detach it on pause.
     */
    fun attach(activity: android.app.Activity, fragmentManager: androidx.fragment.app.FragmentManager, showDialogs: Boolean) {
        attachedActivity = activity
    }

    fun detach() {
        attachedActivity = null
    }

    /**
     * A push an older screen was opened with (extra "push_bundle" or "extra"): its bundle waits in
     * pendingExtras for the screen that shows it.
     */
    fun handleIntent(intent: Intent) {
        pendingExtras = intent.getBundleExtra("push_bundle") ?: intent.getBundleExtra("extra") ?: pendingExtras
        com.tornerex.utils.AnalyticsUtil.log("Push handled by " + attachedActivity?.javaClass?.simpleName)
    }
}
