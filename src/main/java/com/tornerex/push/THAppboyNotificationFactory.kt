/*
 * Builds Braze push notifications and adds start-time handling. Braze calls createNotification,
 * which builds the usual notification through Braze's default factory. If the extras carry
 * "starts_at" in seconds, that time becomes the notification's "when". A future start time also
 * shows a chronometer and schedules a NotificationWhenTimerTask on the shared Timer to re-post
 * without it. Those tasks are kept by notification id so the broadcast receiver can cancel one
 * when its push is dismissed.
 */
package com.tornerex.push

import android.app.Notification
import android.content.Context
import android.os.Bundle

import androidx.collection.ArrayMap
import androidx.core.app.NotificationCompat

import com.appboy.IAppboyNotificationFactory
import com.appboy.configuration.AppboyConfigurationProvider
import com.appboy.push.AppboyNotificationFactory
import com.appboy.push.AppboyNotificationUtils
import com.tornerex.utils.DateTimeUtil

import java.util.Calendar
import java.util.Timer

object THAppboyNotificationFactory: IAppboyNotificationFactory {
    /**
     * One Timer means one background thread, so all scheduled re-posts run one after another on
     * it.
     */
    private val timer = Timer()
    private val scheduledTasks = ArrayMap<Int, NotificationWhenTimerTask>()

    override fun createNotification(
            appboyConfigurationProvider: AppboyConfigurationProvider?,
            context: Context?,
            payloadBundle: Bundle?,
            notificationExtras: Bundle?): Notification {
        return buildNotification(appboyConfigurationProvider, context, payloadBundle, notificationExtras)
    }

    /**
     * Default implementation of Braze Push Notification builder.
     *
     * @param appboyConfigurationProvider to get information from Braze
     * @param context to pass into Braze
     * @param pushExtras [Bundle] associated with weird Braze jargon
     * @param notificationExtras [Bundle] associated with weird Braze jargon
     */
    private fun buildNotification(
            appboyConfigurationProvider: AppboyConfigurationProvider?,
            context: Context?,
            pushExtras: Bundle?,
            notificationExtras: Bundle?): Notification {
        val notificationBuilder = AppboyNotificationFactory.getInstance().populateNotificationBuilder(appboyConfigurationProvider, context, pushExtras, notificationExtras)
        // Despite its name, this value is the start time in milliseconds: "1700000000" becomes
        // 1700000000000. It is null when notificationExtras or "starts_at" is missing, and a
        // non-numeric value makes toLong throw.
        val notificationId = notificationExtras?.getString("starts_at")?.toLong()?.times(1_000)
        if (notificationId != null) {
            // A future start with a null context gets no chronometer and no scheduled task. A past
            // or present start only sets "when", and no "starts_at" leaves the builder as Braze
            // filled it.
            if (notificationId > DateTimeUtil.nowMillis()) {
                if (context != null) {
                    val id = AppboyNotificationUtils.getNotificationId(pushExtras)
                    notificationBuilder.apply {
                        setWhen(notificationId)
                        setUsesChronometer(true)
                    }
                    val calendar = Calendar.getInstance().apply {
                        timeInMillis = notificationId
                    }
                    NotificationWhenTimerTask(notificationBuilder, id).apply {
                        timer.schedule(this, calendar.time)
                        // A second push with the same id replaces the map entry, but the earlier
                        // task stays scheduled on the timer.
                        scheduledTasks[id] = this
                    }
                }
            } else {
                notificationBuilder.apply {
                    setWhen(notificationId)
                    setUsesChronometer(false)
                }
            }
        }

        return notificationBuilder.build()
    }

    /**
     * Returns null when no task is stored for the id; otherwise returns TimerTask.cancel's result.
     */
    fun cancelScheduled(notificationId: Int) : Boolean? = scheduledTasks[notificationId]?.cancel()
}
