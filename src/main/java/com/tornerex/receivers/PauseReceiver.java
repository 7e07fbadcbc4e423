/*
 * Sends a pause signal within the app through LocalBroadcastManager. Subclasses register for one
 * action, and sendPauseBroadcast sends a bare intent with that action to every receiver registered
 * with the app's local manager.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class PauseReceiver extends BroadcastReceiver {
    /**
     * The action is the class's fully qualified name, so senders and receivers share this constant
     * and need no separate literal.
     */
    public static final String PAUSE_ACTION = PauseReceiver.class.getName();

    public static void register(Context context, PauseReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(PAUSE_ACTION));
    }

    /**
     * Pass the same instance that was given to register; it is removed from every filter it was
     * registered with.
     */
    public static void unregister(Context context, PauseReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void sendPauseBroadcast(Context context) {
        final Intent intent = new Intent(PAUSE_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
