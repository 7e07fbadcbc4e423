/*
 * Gives subclasses static helpers to register and unregister with the app-local
 * LocalBroadcastManager for one action string.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Asks for the auctions to be shown.
 */
public abstract class AuctionsReceiver extends BroadcastReceiver {
    /**
     * The class's fully qualified name, so the action belongs to this receiver type; senders must
     * use this same string.
     */
    public static final String ACTION = AuctionsReceiver.class.getName();

    public static void register(Context context, AuctionsReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION));
    }

    public static void unregister(Context context, AuctionsReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
