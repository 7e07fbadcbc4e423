package com.rokt.roktsdk.internal.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.rokt.roktsdk.internal.linkscreen.LinkActivity
import com.rokt.roktsdk.internal.viewdata.LinkLaunchViewData
import javax.inject.Inject

/** Opens pages from a widget's activity: in the link screen, or in another app. */
class NavigationManager @Inject constructor(
    private val activity: Activity,
    private val logger: Logger,
    private val executeId: String
) {
    fun openLink(url: String) {
        logger.log(TAG, "Opening $url")
        LinkActivity.startActivity(activity, LinkLaunchViewData(url), executeId)
    }

    /** False when no app takes the link. */
    fun openExternal(url: String): Boolean =
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        } catch (e: ActivityNotFoundException) {
            logger.log(TAG, "No app opens $url")
            false
        }

    private companion object {
        const val TAG = "NAVIGATION"
    }
}
