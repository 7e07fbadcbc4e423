/*
 * Broadcast channel that asks registered subclasses to reload settings: send posts a bare Intent,
 * and each receiver bound by register gets it in onReceive.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The settings are to be loaded again.
 */
public abstract class RefreshSettingsReciever extends BroadcastReceiver {
    public static final String ACTION = RefreshSettingsReciever.class.getName();

    public static void register(Context context, RefreshSettingsReciever receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION));
    }

    public static void unregister(Context context, RefreshSettingsReciever receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * The Intent carries no extras, so receivers act on the action alone; several sends in a row
     * reach each receiver once per send.
     */
    public static void send(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION));
    }
}
