/*
 * Exposes named experiment flags, each looked up in AssetManager's app config experiments, where
 * unknown keys count as disabled.
 */
package com.tornerex.managers

object ExperimentManager {

    val isReactRegistrationEnabled
        get() = isExperimentEnabled("react_registration")

    private fun isExperimentEnabled(assetKey: String): Boolean {
        // Blank keys skip the lookup and count as disabled.
        return if (assetKey.isNullOrBlank()) {
            false
        }
        else {
            AssetManager.isExperimentEnabled(assetKey)
        }
    }
}
