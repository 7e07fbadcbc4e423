/*
 * Adapts the Singular SDK to the app's analytics provider interface. Both context initialization
 * and activity tracking go through trackSession, which starts Singular with the key and secret
 * from string resources. Only activity tracking passes the launching intent's data as the open
 * URI. Deferred deep links that Singular reports are parsed and handed to DeepLinkHandler with the
 * same context. Install broadcasts are forwarded to a new SingularInstallReceiver on each call.
 */
package com.tornerex.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.singular.sdk.DeferredDeepLinkHandler
import com.singular.sdk.Singular
import com.singular.sdk.SingularConfig
import com.singular.sdk.SingularInstallReceiver
import com.tornerex.R
import com.tornerex.api.NetworkUtils
import com.tornerex.push.DeepLinkHandler

class THSingularProvider : THAdAnalyticsProvider {
    override fun initialize(application: Application) {
        // Do Nothing
    }

    override fun initialize(context: Context) {
        trackSession(context)
    }

    override fun handleIntent(context: Context?, intent: Intent?) {
        SingularInstallReceiver().onReceive(context, intent)
    }

    /**
     * The result is a header name, not an id; getAttributionLink supplies the value for that
     * header.
     */
    override fun getAttributionId(): String {
        return NetworkUtils.RequestHeaderIdentifiers.singularIdHeader
    }

    override fun getAttributionLink(): String? {
        // Prefers the advertising id; when it is empty, e.g. before any fetch or stored value, it
        // falls back to the Android ID, which may be null.
        return if (NetworkUtils.getAdvertisingId().isNotEmpty()) NetworkUtils.getAdvertisingId() else NetworkUtils.getAndroidId()
    }

    override fun trackEvent(value: String?) {
        Singular.setCustomUserId(value)
    }

    override fun trackActivity(activity: Activity) {
        trackSession(activity, activity.intent?.data)
    }

    private fun trackSession(context: Context, uri: Uri? = null) {
        Singular.init(
            context,
            SingularConfig(
                    context.getString(R.string.singular_key),
                    context.getString(R.string.singular_secret)
            )
                    .withOpenURI(uri)
                    .withDDLHandler(object : DeferredDeepLinkHandler {
                        override fun handleLink(link: String?) {
                            DeepLinkHandler.handleDeepLink(context, Uri.parse(link))
                        }
                    })
        )
    }

    override fun trackDeepLink(context: Context, value: String?) {
        Singular.setFCMDeviceToken(value)
    }
}
