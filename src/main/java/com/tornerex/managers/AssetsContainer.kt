package com.tornerex.managers

import com.google.gson.annotations.SerializedName
import com.tornerex.models.containers.UserConsents
import com.tornerex.utils.DateTimeUtil
import timber.log.Timber

/**
 * Data class to deserialize the assets
 * @property onboarding a class of [String] values that correspond to values in an
 *                      onboarding experience
 * @property paymentNag [PaymentNag] strings of a payment nag
 * @property features [Map] of [String] keys that correspond to feature flags and a corresponding
 *                    [Boolean] value for whether or not a feature is enabled
 * @property userDisclaimer [String] value of a user disclaimer
 * @property inAppNotificationKeys represents a collection of [String] keys that are used for
 *                                 in app notification purposes such as subscription
 *                                 values and channel naming
 */
data class AssetsContainer(@SerializedName("onboarding") val onboarding: Onboarding? = null,
                           @SerializedName("payment_nag") val paymentNag: PaymentNag? = null,
                           @SerializedName("features") val features: Map<String, Boolean>? = null,
                           @SerializedName("user_disclaimer") val userDisclaimer: String? = null,
                           @SerializedName("in_app_notifications") val inAppNotificationKeys: InAppNotificationKeys? = null,
                           var lastSavedTime: Long? = 0L,
                           @SerializedName("invitations") val invitationsCopy: InvitationsCopy? = null,
                           @SerializedName("user_consents") val userConsents: UserConsents? = null) {

    /**
     * @return a [Boolean] on whether an asset refresh needs to happen
     */
    fun needsRefresh(): Boolean {
        // A null timestamp means the assets were never stamped, so they always count as stale.
        return if (lastSavedTime != null) {
            Timber.d("Assets Last Saved Time $lastSavedTime")

            val minutesElapsed = DateTimeUtil.minutesSince(lastSavedTime!!)
            Timber.d("Assets Last Saved Time Difference Minutes $minutesElapsed")

            // Assets stay fresh for 15 minutes. For example, saved 14 minutes ago gives false, and
            // 15 minutes gives true.
            minutesElapsed >= 15
        }
        else {
            true
        }
    }
}
