/*
 * Passes the ID and name of a selected variation around the app through LocalBroadcastManager.
 * sendVariationSelected puts both into extras under a private action built from the class name,
 * and registered subclasses read them with the two getters inside onReceive.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class VariationSelectedReceiver extends BroadcastReceiver {
    /**
     * Because the action is private, register and sendVariationSelected are the only ways to
     * listen for this event or raise it.
     */
    private static final String ACTION = VariationSelectedReceiver.class.getName();

    private static final String VARIATION_ID_EXTRA = ACTION + ".extra.variation_id";
    private static final String VARIATION_NAME_EXTRA = ACTION + ".extra.variation_name";


    public static void register(Context context, VariationSelectedReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION));
    }

    public static void unregister(Context context, VariationSelectedReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public long getVariationId(Intent intent) {
        // Returns 0 when the ID extra is missing, so a result of 0 looks the same as a real ID of
        // 0.
        return intent.getLongExtra(VARIATION_ID_EXTRA, 0);
    }

    public String getVariationName(Intent intent) {
        return intent.getStringExtra(VARIATION_NAME_EXTRA);
    }

    public static void sendVariationSelected(@NonNull Context context, long variationId, String variationName) {
        final Intent intent = new Intent(ACTION);
        intent.putExtra(VARIATION_ID_EXTRA, variationId);
        // A null name is stored as it is, and getVariationName then returns null.
        intent.putExtra(VARIATION_NAME_EXTRA, variationName);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
