/*
 * Broadcast channel for tab clicks: send posts the tab's index, and subclasses registered through
 * register read it in onReceive.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A tab was clicked (extra: its index).
 */
public abstract class TabsClickedReciever extends BroadcastReceiver {
    public static final String ACTION = TabsClickedReciever.class.getName();
    public static final String EXTRA_TAB_INDEX = ACTION + ".TAB_INDEX";

    public static void register(Context context, TabsClickedReciever receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION));
    }

    public static void unregister(Context context, TabsClickedReciever receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * The index is an int extra, so receivers read it with getIntExtra and need a default for an
     * Intent sent without it, such as one built by hand with ACTION.
     */
    public static void send(Context context, int tabIndex) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION).putExtra(EXTRA_TAB_INDEX, tabIndex));
    }
}
