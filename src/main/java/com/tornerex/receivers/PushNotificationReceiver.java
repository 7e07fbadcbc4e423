/*
 * Broadcast channel for push notifications received in the foreground; only subclasses registered
 * here get Intents whose action is ACTION_PUSH_RECEIVED.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A push notification arrived while the app is open.
 */
public abstract class PushNotificationReceiver extends BroadcastReceiver {
    /**
     * Named unlike the other channels' ACTION but likewise the class's full name; senders must use
     * this constant so the filter in register matches.
     */
    public static final String ACTION_PUSH_RECEIVED = PushNotificationReceiver.class.getName();

    public static void register(Context context, PushNotificationReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_PUSH_RECEIVED));
    }

    public static void unregister(Context context, PushNotificationReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
