/*
 * Holds the fixed set of notification channels the app defines, each as resource ids for its id,
 * name and description plus an importance level. getChannels hands out the same list every time,
 * so every caller sees the channels in the same order.
 */
package com.tornerex.push

import android.app.NotificationManager

import com.tornerex.R

object NotificationChannelConstants {

    /**
     * There are seven channels. Bids and items use IMPORTANCE_HIGH, orders uses IMPORTANCE_LOW,
     * and accounts, alerts, default and promotions use IMPORTANCE_DEFAULT. The ids are string
     * resource ids, not channel id strings, so a Context must resolve them before use.
     */
    private val channels = listOf(
            ChannelData(
                    channelId = R.string.channel_id_accounts,
                    name = R.string.channel_name_accounts,
                    description = R.string.channel_description_accounts,
                    importance = NotificationManager.IMPORTANCE_DEFAULT),

            ChannelData(
                    channelId = R.string.channel_id_alerts,
                    name = R.string.channel_name_alerts,
                    description = R.string.channel_description_alerts,
                    importance = NotificationManager.IMPORTANCE_DEFAULT),

            ChannelData(
                    channelId = R.string.channel_id_bids,
                    name = R.string.channel_name_bids,
                    description = R.string.channel_description_bids,
                    importance = NotificationManager.IMPORTANCE_HIGH),

            ChannelData(
                    channelId = R.string.channel_id_default,
                    name = R.string.channel_name_default,
                    description = R.string.channel_description_default,
                    importance = NotificationManager.IMPORTANCE_DEFAULT),

            ChannelData(
                    channelId = R.string.channel_id_items,
                    name = R.string.channel_name_items,
                    description = R.string.channel_description_items,
                    importance = NotificationManager.IMPORTANCE_HIGH),

            ChannelData(
                    channelId = R.string.channel_id_orders,
                    name = R.string.channel_name_orders,
                    description = R.string.channel_description_orders,
                    importance = NotificationManager.IMPORTANCE_LOW),

            ChannelData(
                    channelId = R.string.channel_id_promotions,
                    name = R.string.channel_name_promotions,
                    description = R.string.channel_description_promotions,
                    importance = NotificationManager.IMPORTANCE_DEFAULT)
    )

    /**
     * Returns the shared read-only list itself rather than a copy.
     */
    fun getChannels(): List<ChannelData> {
        return channels
    }
}
