/*
 * Provides a logout signal that is sent and received only inside the app process, through
 * LocalBroadcastManager. The action string is the receiver class's fully qualified name. Senders
 * call sendLogoutBroadcast. Each concrete subclass implements onReceive and is added with
 * register, then later removed with unregister.
 */
package com.tornerex.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

abstract class LogoutReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Serves as the intent action and the filter, so a sender and a receiver match only
         * because both read this value.
         */
        val className: String = LogoutReceiver::class.java.name

        /**
         * The same action under the name the drawer's Java code uses.
         */
        @JvmField
        val ACTION_LOGOUT: String = className

        @JvmStatic
        fun sendLogoutBroadcast(context: Context) {
            // Delivery goes only to receivers registered through LocalBroadcastManager, not to
            // ones registered with Context.registerReceiver.
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(className))
        }

        @JvmStatic
        fun register(context: Context, receiver: LogoutReceiver) {
            // Registering the same receiver a second time lets it receive each logout more than
            // once until it is unregistered.
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(receiver, IntentFilter(className))
        }

        @JvmStatic
        fun unregister(context: Context, receiver: LogoutReceiver) {
            // Removes every filter registered for this receiver instance.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        }
    }
}
