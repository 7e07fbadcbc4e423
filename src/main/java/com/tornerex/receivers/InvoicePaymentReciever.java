/*
 * Broadcast channel for paid invoices: a subclass's onReceive runs for each Intent sent locally
 * with ACTION once register has bound it.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * An invoice was paid.
 */
public abstract class InvoicePaymentReciever extends BroadcastReceiver {
    public static final String ACTION = InvoicePaymentReciever.class.getName();

    public static void register(Context context, InvoicePaymentReciever receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION));
    }

    /**
     * Removes every filter the receiver was registered with; call it before the owner goes away so
     * LocalBroadcastManager stops holding the receiver.
     */
    public static void unregister(Context context, InvoicePaymentReciever receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
