package com.tornerex.managers

import androidx.core.os.bundleOf
import com.google.gson.annotations.SerializedName
import com.tornerex.analytics.toBundle
import com.tornerex.utils.DateTimeUtil
import timber.log.Timber

/**
 * Data class to deserialize the app config
 * @property variants a map of string identifiers to a boolean on whether the corresponding
 *                    experiment is enabled or not
 * @property features a map of string identifiers to a boolean on whether the corresponding feature
 *                    is enabled or not
 * @property upgrades contains the [Upgrades] of the app config
 */
data class AppConfig(@SerializedName("experiments") val variants: Map<String, Boolean>? = null,
                     @SerializedName("features") val features: Map<String, Boolean> = mapOf(),
                     @SerializedName("upgrades") val upgrades: Upgrades? = null,
                     var lastSavedTime: Long? = 0L) {

    /**
     * @return a [Boolean] on whether an asset refresh needs to happen
     */
    fun needsRefresh(): Boolean {
        // A null timestamp means the config was never stamped, so it always counts as stale.
        return if (lastSavedTime != null) {
            Timber.d("Assets Last Saved Time $lastSavedTime")

            val minutesElapsed = DateTimeUtil.minutesSince(lastSavedTime!!)
            Timber.d("Assets Last Saved Time Difference Hours $minutesElapsed")

            // The config goes stale after one minute. Assets last 15 minutes.
            minutesElapsed >= 1
        }
        else {
            true
        }
    }

    /**
     * Variants may be absent, so "experiments" is put as null rather than as an empty bundle.
     */
    fun toBundle() = bundleOf(Pair("experiments", variants?.let { variants.toBundle() }),
            Pair("features", features.toBundle()))
}
