/*
 * Broadcast channel for the badge's unseen count: sendBadgeCount posts it within the process, and
 * registered subclasses read EXTRA_BADGE_COUNT in onReceive.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The count of unseen items for the badge (extra "badge_count").
 */
public abstract class UpdateBadgeCountReceiver extends BroadcastReceiver {
    public static final String ACTION = UpdateBadgeCountReceiver.class.getName();
    /**
     * Unlike the other channels' keys this one is not prefixed with ACTION, so it is the plain
     * string any reader must use.
     */
    public static final String EXTRA_BADGE_COUNT = "badge_count";

    public static void register(Context context, UpdateBadgeCountReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION));
    }

    public static void unregister(Context context, UpdateBadgeCountReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * The count is an int extra; receivers read it with getIntExtra and a default.
     */
    public static void sendBadgeCount(Context context, int badgeCount) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION).putExtra(EXTRA_BADGE_COUNT, badgeCount));
    }
}
