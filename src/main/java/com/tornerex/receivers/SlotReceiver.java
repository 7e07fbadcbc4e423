/*
 * Broadcast channel for opening an auction on the slots screen: showAuction sends both ids within
 * the process, and registered subclasses read them from the two extras in onReceive.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Asks the slots screen to show an auction (extras: the alert and the auction).
 */
public abstract class SlotReceiver extends BroadcastReceiver {
    public static final String ACTION = SlotReceiver.class.getName();
    public static final String EXTRA_ALERT_ID = ACTION + ".alert_id";
    public static final String EXTRA_AUCTION_ID = ACTION + ".auction_id";

    public static void register(Context context, SlotReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION));
    }

    public static void unregister(Context context, SlotReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Both ids travel as strings and null ids are passed through as null; receivers get them later
     * on the main thread, so the caller does not wait for the screen to react.
     */
    public static void showAuction(Context context, String alertId, String auctionId) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION)
                .putExtra(EXTRA_ALERT_ID, alertId)
                .putExtra(EXTRA_AUCTION_ID, auctionId));
    }
}
