/*
 * Receives a broadcast and passes its context and intent unchanged to the static install tracker
 * held by AnalyticsInitializer.
 */
package com.tornerex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tornerex.analytics.AnalyticsInitializer;

public final class THInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AnalyticsInitializer.installTracker.track(context, intent);
    }
}
