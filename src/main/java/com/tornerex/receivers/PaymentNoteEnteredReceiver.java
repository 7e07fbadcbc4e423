/*
 * Passes a payment note between parts of the app through LocalBroadcastManager. sendPaymentNote
 * puts the note into an extra under this class's action, and a registered subclass reads it back
 * with getNoteFromIntent in its onReceive.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class PaymentNoteEnteredReceiver extends BroadcastReceiver {
    public static final String PAYMENT_NOTE_ACTION = PaymentNoteEnteredReceiver.class.getName();
    /**
     * The key is the class name with "param.note" joined on directly, with no dot between them;
     * the sender and the reader both depend on this one constant.
     */
    private static final String NOTE_EXTRA = PaymentNoteEnteredReceiver.class.getName() + "param.note";

    public static void register(Context context, PaymentNoteEnteredReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(PAYMENT_NOTE_ACTION));
    }

    public static void unregister(Context context, PaymentNoteEnteredReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Returns null when the intent has no note extra, for example an intent that sendPaymentNote
     * did not build.
     */
    protected static String getNoteFromIntent(Intent intent) {
        return intent.getStringExtra(NOTE_EXTRA);
    }

    public static void sendPaymentNote(Context context, @NonNull String note) {
        final Intent intent = new Intent(PAYMENT_NOTE_ACTION);
        intent.putExtra(NOTE_EXTRA, note);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
