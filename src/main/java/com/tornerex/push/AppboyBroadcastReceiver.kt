/*
 * Receives the Braze push broadcasts for this app and handles each one by its action. A received
 * push is only logged. A dismissed push cancels any delayed re-post that
 * THAppboyNotificationFactory scheduled for it. An opened notification either follows its "uri"
 * deep link or hands its extras to PushNotificationHandler and lets Braze route the user.
 */
package com.tornerex.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri

import com.appboy.push.AppboyNotificationUtils
import com.tornerex.THApplication

import timber.log.Timber

/**
 * Custom BroadcastReceiver to handle notifications from Braze
 *
 */
class AppboyBroadcastReceiver : BroadcastReceiver() {
    /**
     * Each action is the package name plus a fixed suffix, for example
     * "<package>.intent.APPBOY_PUSH_RECEIVED". These strings are built from
     * THApplication.appContext when the receiver is constructed, so the application context must
     * already be set by then.
     */
    private val pushReceivedAction: String = THApplication.appContext.packageName + ".intent.APPBOY_PUSH_RECEIVED"
    private val notificationOpenedAction: String = THApplication.appContext.packageName + ".intent.APPBOY_NOTIFICATION_OPENED"
    private val pushDeletedAction: String = THApplication.appContext.packageName + ".intent.APPBOY_PUSH_DELETED"

    /**
     * Lists the three actions matched in onReceive, for registering this receiver.
     */
    val intentFilter: IntentFilter by lazy {
        IntentFilter().apply {
            addAction(pushDeletedAction)
            addAction(notificationOpenedAction)
            addAction(pushReceivedAction)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            pushReceivedAction         -> logPushReceived()
            notificationOpenedAction   -> handleNotificationOpened(context, intent)
            pushDeletedAction          -> handlePushDismissed(context, intent)
            else                       -> logUnknownAction(intent)
        }
    }

    private fun logUnknownAction(intent: Intent) {
        Timber.d("Received Braze Intent with action: ${intent.action}")
    }

    /**
     * Cancelling the timer task keyed by this notification's id stops a dismissed countdown
     * notification from being posted again at its start time.
     */
    private fun handlePushDismissed(context: Context, intent: Intent) {
        Timber.d("Braze push notification dismissed")
        val notificationId = AppboyNotificationUtils.getNotificationId(intent.extras)
        THAppboyNotificationFactory.cancelScheduled(notificationId)
    }

    private fun handleNotificationOpened(context: Context, intent: Intent) {
        Timber.d("Opened Braze push notification")
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity.
        // Without a "uri", the "extra" bundle is stored in pendingExtras before routing, so the
        // screen Braze opens can already read it.
        when (intent.hasExtra("uri")) {
            true -> {
                val uri = Uri.parse(intent.getStringExtra("uri"))
                DeepLinkHandler.handleDeepLink(context, uri, isNewTask = true)
            }
            else -> {
                PushNotificationHandler.getInstance().pendingExtras = intent.getBundleExtra("extra")
                AppboyNotificationUtils.routeUserWithNotificationOpenedIntent(context, intent)
            }
        }
    }

    private fun logPushReceived() {
        Timber.d("Received Braze push notification")
    }
}
