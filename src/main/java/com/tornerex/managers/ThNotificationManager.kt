package com.tornerex.managers

import android.os.Handler
import com.tornerex.domain.model.notifications.InAppNotification
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Object that handles publishing notifications to subscribers
 */
object ThNotificationManager {

    private var handler: Handler? = Handler()
    private var notificationQueue: ConcurrentLinkedQueue<InAppNotification>? = ConcurrentLinkedQueue()
    val notificationSubject: PublishSubject<InAppNotification> = PublishSubject.create()
    private val toastRunnable = Runnable {
        showNextNotification()
    }

    /**
     * Removes the current notification from the queue and publishes the next one, if any
     */
    private fun showNextNotification () {
        // The head of the queue is the notification currently shown. It stays queued until this
        // runs, so it is removed before the next one is published.
        if (notificationQueue?.isEmpty() == false) { // Remove the current notification:
            notificationQueue?.remove()
        }
        if (notificationQueue?.isEmpty() == false) { // Show the new top notification:
            notificationQueue?.peek()?.let {
                notificationSubject.onNext(it) }
        }
    }

    /**
     * Allows us to schedule a toast
     * @param delay denotes the length of time before toasting
     */
    fun scheduleToast(delay: Long) {
        if (handler == null) {
            handler = Handler()
        }
        // The same runnable is posted on every call. Two calls advance the queue twice.
        handler?.postDelayed(toastRunnable, delay)
    }

    /**
     * Publishes the current notification in the queue so we can toast
     */
    fun publishCurrent() {
        if (notificationQueue?.isEmpty() == false) { // Show first notification:
            notificationQueue?.peek()?.let {
                notificationSubject.onNext(it)}
        }
    }


    /**
     * Enqueues the in-app notification to show
     */
    fun enqueueNotification(inAppNotification: InAppNotification) {
        notificationQueue?.add(inAppNotification)
        // A size of 1 means the queue was empty before this add, so the notification is published
        // at once. Later ones wait for a scheduled toast to advance the queue.
        if (notificationQueue?.size == 1) { // Show first enqueued notification:
            notificationQueue?.peek()?.let { notificationSubject.onNext(it) }
        }
    }

    /**
     * Resets the values of handler and empties the notification queue
     */
    fun reset() {
        // Passing null drops every pending toastRunnable, so the queue is not advanced after a
        // reset.
        handler?.removeCallbacksAndMessages(null)
        // The emptied queue stays in use: the next notification enqueued is published at once.
        // scheduleToast recreates the handler.
        notificationQueue?.clear()
        handler = null
    }
}
