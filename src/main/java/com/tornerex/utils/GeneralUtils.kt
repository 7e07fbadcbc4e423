package com.tornerex.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * App version, intent resolution and store helpers.
 */
object GeneralUtils {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * False without a context or when no activity can take the intent.
     */
    @JvmStatic
    fun canResolveIntent(context: Context?, intent: Intent): Boolean =
        context != null && intent.resolveActivity(context.packageManager) != null

    /**
     * Opens the app's store page: the store app if there is one, else the web page.
     */
    @JvmStatic
    fun updateApp(activity: Activity) {
        val packageName = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    /**
     * The signed-in user's own invite link: the invite page with the user's id as the code, and
     * where it was shared from (source) and through what (channel), e.g.
     * https://shop.example/invite?code=u-1001&source=inv&channel=copy.
     */
    @JvmStatic
    fun getInviteLink(context: Context, source: String, channel: String): String {
        val builder = Uri.parse(context.getString(com.tornerex.R.string.refer_a_friend_url)).buildUpon()
        com.tornerex.domain.repository.UserManager.getUserId()?.let { builder.appendQueryParameter("code", it) }
        return builder.appendQueryParameter("source", source)
            .appendQueryParameter("channel", channel)
            .build().toString()
    }

    /**
     * The width the screen gives content, in pixels.
     */
    @JvmStatic
    fun getContentWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun showToast(message: String) {
        android.widget.Toast.makeText(com.tornerex.THApplication.appContext, message,
            android.widget.Toast.LENGTH_SHORT).show()
    }

    /**
     * A money amount with two decimals ("7.5" gives "7.50"); text that is no number comes back as
     * it is.
     */
    @JvmStatic
    fun formatAmount(amount: String?): String? =
        amount?.toBigDecimalOrNull()?.setScale(2, java.math.RoundingMode.HALF_UP)?.toPlainString() ?: amount

    /**
     * The older screens' log line about the app: version name and code.
     */
    @JvmStatic
    fun getDebugInfo(context: Context): String =
            "version " + getVersionName(context) + " (" + getVersionCode(context) + ")"

    /**
     * The older screens' display size in pixels.
     */
    @JvmStatic
    fun getScreenSize(activity: Activity): android.graphics.Point =
            android.graphics.Point().also { activity.windowManager.defaultDisplay.getSize(it) }
}
