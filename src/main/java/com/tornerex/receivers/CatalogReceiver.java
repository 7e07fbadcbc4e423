/*
 * Defines the in-process broadcast channel for catalog requests; subclasses supply onReceive, and
 * register and unregister bind a receiver to ACTION through LocalBroadcastManager.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Asks for a catalog to be shown (extras: its url name and category).
 */
public abstract class CatalogReceiver extends BroadcastReceiver {
    /**
     * The class's full name serves as the action, and both extra keys extend it so they stay
     * distinct from other channels' keys.
     */
    public static final String ACTION = CatalogReceiver.class.getName();
    public static final String EXTRA_URL_NAME = ACTION + ".url_name";
    public static final String EXTRA_CATEGORY = ACTION + ".category";

    public static void register(Context context, CatalogReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION));
    }

    public static void unregister(Context context, CatalogReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
