/*
 * Broadcast receiver that relays each PubNub message intent to the owning fragment's onReceive.
 * Runtime exceptions thrown during handling are logged through AnalyticsUtil instead of
 * propagating out of onReceive.
 */
package com.tornerex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tornerex.utils.AnalyticsUtil;

import org.json.JSONException;

class PubNubBoundFragment$PubNubReceiver extends BroadcastReceiver {
    final PubNubBoundFragment fragment;

    PubNubBoundFragment$PubNubReceiver(PubNubBoundFragment fragment) {
        this.fragment = fragment;
    }

    public void onReceive(Context context, Intent intent) {
        try {
            this.fragment.onReceive(context, intent);
        } catch (RuntimeException e) {
            AnalyticsUtil.logException(e);
        }
    }
}
