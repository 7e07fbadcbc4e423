package com.tornerex.managers

import com.google.gson.annotations.SerializedName

/**
 * Data class to represent the in app notification keys from the assets
 * @property subscribeKey [String] to represent the subscription key
 * @property universalNotificationChannel [String] to represent the channel name for universal notifications
 */
data class InAppNotificationKeys(@SerializedName("subscribe_key") val subscribeKey: String? = null,
                                 @SerializedName("universal_notifications_channel") private val universalNotificationChannel: String? = null)
