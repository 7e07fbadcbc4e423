/*
 * When a settings-refresh broadcast arrives after the first settings load, either re-requests the
 * settings and badge counts if that load is over a minute old, or just redraws the current list.
 */
package com.tornerex.fragments;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.tornerex.receivers.RefreshSettingsReciever;
import com.tornerex.services.BadgeUpdateService;
import com.tornerex.utils.Logger;

class MoreFragment$SettingsRefreshReceiver extends RefreshSettingsReciever {
    final MoreFragment owner;

    MoreFragment$SettingsRefreshReceiver(MoreFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.owner.lastRefreshTime > 0L) {
            long timeSinceRefresh = System.currentTimeMillis() - this.owner.lastRefreshTime;
            // For example, 90 seconds since the load is over 60000 ms and refetches, while 30
            // seconds only calls notifyDataSetChanged.
            if (timeSinceRefresh > DateUtils.MINUTE_IN_MILLIS) {
                Logger.d("Refreshing the settings");
                this.owner.getRestServiceManager().getAssetsOptions();
                BadgeUpdateService.startUpdate(this.owner.getContext());
            } else {
                this.owner.adapter.notifyDataSetChanged();
            }
        }

    }
}
