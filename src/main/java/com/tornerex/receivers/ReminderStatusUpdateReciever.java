/*
 * Broadcast channel for reminder changes on a lot: broadcast sends the Lot under EXTRA_LOT, and
 * subclasses registered through register read it back in onReceive.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tornerex.models.Lot;

/**
 * A lot's reminder was set or removed (extra: the lot).
 */
public abstract class ReminderStatusUpdateReciever extends BroadcastReceiver {
    public static final String ACTION = ReminderStatusUpdateReciever.class.getName();
    /**
     * Prefixed with ACTION so the key cannot clash with extras from other channels.
     */
    public static final String EXTRA_LOT = ACTION + ".lot";

    public static void register(Context context, ReminderStatusUpdateReciever receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION));
    }

    public static void unregister(Context context, ReminderStatusUpdateReciever receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * The Lot goes in through the Intent extra overload that fits its type, so receivers must read
     * it with the matching getter; a null lot reaches them as null.
     */
    public static void broadcast(Context context, Lot lot) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION).putExtra(EXTRA_LOT, lot));
    }
}
