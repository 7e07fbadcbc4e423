/*
 * Holds feature flags parsed by Gson, each false unless the JSON sets it, and reads every one
 * through readFlag. Each getter passes its JSON key with the parsed value, so one key names the
 * JSON field, the remote config entry and the local preference. The build type picks the source
 * first, then whether the current user is an admin.
 */
package com.tornerex.managers

import com.google.gson.annotations.SerializedName
import com.tornerex.BuildConfig
import com.tornerex.domain.repository.UserManager
import com.tornerex.config.RemoteConfig
import com.tornerex.utils.SharedPreferencesUtil

open class Variants {

    @SerializedName("channel_per_lot")
    private var channelPerLot = false

    @SerializedName("win_modal_v2")
    private var winModalV2 = false

    @SerializedName("hat_welcome")
    private var hatWelcome = false

    @SerializedName("android_slot_ratings")
    private var androidSlotRatings = false

    @SerializedName("pinned_auctions")
    private var pinnedAuctions = false

    @SerializedName("android_hearts_in_slots")
    private var androidHeartsInSlots = false

    @SerializedName("android_upcoming_slots")
    private var androidUpcomingSlots = false

    @SerializedName("android_payment_flow_change")
    private var androidPaymentFlowChange = false

    fun getChannelPerLot() = readFlag("channel_per_lot", channelPerLot)
    fun getWinModalV2() = readFlag("win_modal_v2", winModalV2)
    fun getHatWelcome() = readFlag("hat_welcome", hatWelcome)
    fun getAndroidSlotRatings() = readFlag("android_slot_ratings", androidSlotRatings)
    fun getPinnedAuctions() = readFlag("pinned_auctions", pinnedAuctions)
    fun getAndroidHeartsInSlots() = readFlag("android_hearts_in_slots", androidHeartsInSlots)
    fun getAndroidUpcomingSlots() = readFlag("android_upcoming_slots", androidUpcomingSlots)
    fun getAndroidPaymentFlowChange() = readFlag("android_payment_flow_change", androidPaymentFlowChange)

    // Beta builds take flags from remote config; admins may override them locally.
    private fun readFlag(key: String, default: Boolean): Boolean {
        // In beta builds the parsed value is ignored.
        return if(BuildConfig.BUILD_TYPE == "beta")
            return RemoteConfig.getBoolean(key)
        else if (UserManager.getCurrentUser()?.isAdmin == true) {
            // The parsed value is only the fallback when no preference is stored under the key; a
            // null user counts as non-admin.
            return SharedPreferencesUtil.p().getBoolean(key, default)
        } else default
    }
}
