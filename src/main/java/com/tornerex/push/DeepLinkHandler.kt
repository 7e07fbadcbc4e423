/*
 * Turns incoming links into app navigation. extractLinkParams reads an Intent's data into a bundle
 * of analytics source, login token and host. handleDeepLink starts the activity that resolves a
 * link. It first rewrites signup-params links into lot links and logs links that nothing can open.
 */
package com.tornerex.push

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.tornerex.analytics.THAnalyticsSource
import com.tornerex.analytics.THInsightsManager
import com.tornerex.domain.repository.UserManager
import com.tornerex.exceptions.UnknownDeepLinkException
import com.tornerex.utils.GeneralUtils

import org.jetbrains.anko.bundleOf

import timber.log.Timber

object DeepLinkHandler {

    fun extractLinkParams(intent: Intent): Bundle? {
        val source = THAnalyticsSource.EMAIL.source
        val data = intent.data
        val scheme = intent.scheme
        data?.let {
            val host = data.host
            val paths = data.pathSegments
            val token = if (scheme == "tornerex" && host.equals("login")) {
                if (paths.isNotEmpty()) {
                    paths[0];
                } else ""
            } else ""

            return bundleOf("view_source" to source,
                    "token" to token,
                    "host" to host)
        }

        return null
    }

    /**
     * Handles a deep link uri.
     *
     * @param context Context of the Activity starting the Intent
     * @param uri Uri of the deep link
     * @param viewSource source used for "view_source" property for analytics
     * @param isNewTask Pass in `true` to resolve the Intent with `Intent.FLAG_ACTIVITY_NEW_TASK`
     */
    fun handleDeepLink(context: Context?, uri: Uri?, viewSource: String? = null, isNewTask: Boolean = false): Boolean {
        // Returns true only when an activity was started or a signup link was forwarded; returns
        // false for a null uri, a skipped signup link or an unresolvable link.
        if (uri == null) {
            return false
        }

        if (uri.isSignupParamsLink()) {
            val lotId = uri.getQueryParameter("lot_id")
            if (lotId != null && UserManager.isLoggedIn) {
                Timber.d("DeepLinkHandler: processing signup params deep link - lotId=$lotId")
                val deepUri: Uri = Uri.parse("tornerex://lots/$lotId")
                handleDeepLink(context, deepUri, THAnalyticsSource.DEEP_LINK.source, isNewTask)
                return true
            }
            Timber.d("DeepLinkHandler: skipping signup params deep link - lotId=$lotId")
            return false
        }

        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (isNewTask) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // The extra is put even when viewSource is null, so the receiving screen sees a
        // "view_source" key either way.
        intent.putExtra("view_source", viewSource)

        return if (GeneralUtils.canResolveIntent(context, intent)) {
            Timber.d("DeepLinkHandler: starting activity - uri=$uri, isNewTask=$isNewTask")
            context?.startActivity(intent)
            true
        } else {
            Timber.d("DeepLinkHandler: invalid uri - $uri")

            THInsightsManager.logError(
                    "Unknown Deep Link",
                    exception = UnknownDeepLinkException("Unable to process: $uri"))

            false
        }
    }
}
