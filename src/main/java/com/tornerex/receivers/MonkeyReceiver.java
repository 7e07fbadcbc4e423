/*
 * When its broadcast arrives, it switches on a monkey flag in shared preferences and saves the
 * user and password that the intent carries as extras.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tornerex.utils.SharedPreferencesUtil;

import timber.log.Timber;

public class MonkeyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.i("****** The Monkey is in the house ******");
        SharedPreferencesUtil.setMonkeyEnabled(true);
        storeMonkeyCredentials(intent);
    }

    /**
     * Can also be called without a broadcast. Each extra reads as null when it is absent, and that
     * null is saved as it is.
     */
    public static void storeMonkeyCredentials(final Intent intent) {
        String user = intent.getStringExtra("user");
        Timber.i("****** Monkey user is " + user + " ******");
        SharedPreferencesUtil.setMonkeyUser(user);
        String password = intent.getStringExtra("password");
        // Only the fact that a password arrived is logged, never its value.
        Timber.i("****** Monkey password received ******");
        SharedPreferencesUtil.setMonkeyPassword(password);
    }
}
