/*
 * Broadcast channel asking for the reminders to be shown; it carries no extras, and no sender is
 * defined here, so senders build an Intent with ACTION themselves.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Asks for the reminders to be shown.
 */
public abstract class RemindersReciever extends BroadcastReceiver {
    public static final String ACTION = RemindersReciever.class.getName();

    public static void register(Context context, RemindersReciever receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION));
    }

    /**
     * Pairs with register; afterwards the receiver gets no further broadcasts of this action.
     */
    public static void unregister(Context context, RemindersReciever receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
