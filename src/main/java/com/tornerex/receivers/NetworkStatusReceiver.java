/*
 * Broadcast channel for network error text: notifyError sends it within the process, and
 * registered subclasses receive it in onReceive by reading EXTRA_MESSAGE.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tornerex.THApplication;

/**
 * A network error to show the user (extra: its text).
 */
public abstract class NetworkStatusReceiver extends BroadcastReceiver {
    public static final String ACTION = NetworkStatusReceiver.class.getName();
    public static final String EXTRA_MESSAGE = ACTION + ".message";

    public static void register(Context context, NetworkStatusReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION));
    }

    public static void unregister(Context context, NetworkStatusReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Uses the application context, so code without a Context can report an error; delivery
     * happens later on the main thread, and with no receiver registered nothing is delivered.
     */
    public static void notifyError(String message) {
        LocalBroadcastManager.getInstance(THApplication.getAppContext())
                .sendBroadcast(new Intent(ACTION).putExtra(EXTRA_MESSAGE, message));
    }
}
