/*
 * Broadcast channel for login and logout: sendStatusChanged posts a bare Intent, and subclasses
 * registered through register react in onReceive.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The user logged in or out.
 */
public abstract class UserStatusChangeReceiver extends BroadcastReceiver {
    public static final String ACTION = UserStatusChangeReceiver.class.getName();

    public static void register(Context context, UserStatusChangeReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION));
    }

    public static void unregister(Context context, UserStatusChangeReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * No extra says which change happened, so receivers learn only that the state changed, not its
     * new value; one broadcast goes out per call.
     */
    public static void sendStatusChanged(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION));
    }
}
