/*
 * Timer task that re-posts a countdown notification at its start time with the chronometer turned
 * off. It posts under tag "appboy_notification" and the given id, replacing a notification posted
 * with that same pair.
 */
package com.tornerex.push

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.tornerex.THApplication

import java.util.TimerTask

/**
 * @see THAppboyNotificationFactory
 */
class NotificationWhenTimerTask(
        private val notificationBuilder: NotificationCompat.Builder,
        private val notificationId: Int
) : TimerTask() {
    override fun run() {
        val managerCompat = NotificationManagerCompat.from(THApplication.appContext)
        notificationBuilder.setUsesChronometer(false)
        managerCompat.notify("appboy_notification", notificationId, notificationBuilder.build())
    }
}
