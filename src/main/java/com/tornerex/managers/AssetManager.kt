package com.tornerex.managers

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.tornerex.analytics.THInsightsManager
import com.tornerex.models.containers.UserConsents
import com.tornerex.utils.GsonUtil
import com.tornerex.utils.SharedPreferencesUtil

/**
 * Handles the logic to determine if the assets are present and returns a
 * relevant local asset. Saves assets locally. Works similar to
 * an in memory cache
 */
object AssetManager {

    private var cachedAssets: AssetsContainer? = null
    private var cachedAppConfig: AppConfig? = null
    private val defaultExperiments: Map<String, Boolean> = mapOf()

    val notificationKeysLiveData: MutableLiveData<InAppNotificationKeys?> = MutableLiveData()
    @JvmStatic
    val experiments: Map<String, Boolean>
        get() { return getAppConfig()?.variants ?: defaultExperiments }

    /**
     * Takes the given [AssetsContainer] and saves them locally
     * @param assets [AssetsContainer] that contains keys and assets
     * @param forceUpdateTimestamp [Boolean] on whether or not we should set the timestamp
     *                            regardless, defaults to false
     */
    @JvmStatic
    fun saveAssets(assets: AssetsContainer, forceUpdateTimestamp: Boolean = false) {
        try {
            cachedAssets = assets
            // cachedAssets was just set to assets, so both sides read the same timestamp. This
            // stamps the current time when forced or when the timestamp is null or 0L. A stored
            // nonzero time is kept.
            val needToSetNewTimestamp = forceUpdateTimestamp || !(assets.lastSavedTime != null
                    && (cachedAssets?.lastSavedTime == null || cachedAssets?.lastSavedTime != 0L))
            if(needToSetNewTimestamp) {
                cachedAssets?.lastSavedTime = System.currentTimeMillis()
            }
            // Persist only after stamping, so the stored JSON carries the time that needsRefresh
            // compares against.
            SharedPreferencesUtil.assets = GsonUtil.gson.toJson(cachedAssets)
            // postValue also works off the main thread. Observers get the keys even when they are
            // null.
            notificationKeysLiveData.postValue(assets.inAppNotificationKeys)
        } catch (e: JsonSyntaxException) {
            THInsightsManager.logError(message = "Error parsing assets", exception = e)
        }
    }

    @JvmStatic
    fun saveAppConfig(config: AppConfig?, forceUpdateTimestamp: Boolean) {
        if(config != null) {
            cachedAppConfig = config
            // Same rule as saveAssets: stamp when forced or when the time is null or 0L, otherwise
            // keep the time.
            val needToSetNewTimestamp = forceUpdateTimestamp || !(config.lastSavedTime != null
                    && (cachedAppConfig?.lastSavedTime == null || cachedAppConfig?.lastSavedTime != 0L))
            if (needToSetNewTimestamp) {
                cachedAppConfig?.lastSavedTime = System.currentTimeMillis()
            }
            SharedPreferencesUtil.appConfig = GsonUtil.gson.toJson(cachedAppConfig)
        }
        else {
            // A null config is not persisted. Only memory holds the empty default, so getAppConfig
            // will not reread storage afterwards.
            cachedAppConfig = AppConfig(variants = defaultExperiments)
        }
    }

    fun isExperimentEnabled(key: String): Boolean {
        // Keys that are not in the map count as disabled.
        return experiments[key] ?: false
    }

    /**
     * Returns the cached assets, loading them from local storage when not cached yet
     * @return Optional [AssetsContainer] value of assets
     */
    @JvmStatic
    fun getAssets(): AssetsContainer? {
        if(cachedAssets == null) {
            val assetsJson = SharedPreferencesUtil.assets
            // A missing value returns null. An empty string also ends with null, because nothing
            // gets cached.
            assetsJson ?: return null
            if(assetsJson.isNotEmpty()) {
                val assets = GsonUtil.gson.fromJson<AssetsContainer>(assetsJson,
                        object : TypeToken<AssetsContainer>() {}.type)
                assets?.let {
                    // Re-saving without force keeps a stored nonzero timestamp and re-posts the
                    // notification keys.
                    saveAssets(assets)
                }
            }
        }
        return cachedAssets
    }

    @JvmStatic
    fun getAppConfig(): AppConfig? {
        if(cachedAppConfig == null) {
            val configJson = SharedPreferencesUtil.appConfig
            if (!configJson.isNullOrEmpty()) {
                // An empty or missing stored config gives a default with no experiments instead of
                // null.
                cachedAppConfig = GsonUtil.gson.fromJson(configJson,
                        object : TypeToken<AppConfig>() {}.type)
            }
            else {
                cachedAppConfig = AppConfig(variants = defaultExperiments)
            }
        }
        return cachedAppConfig
    }

    @JvmStatic
    fun isFeatureEnabled(feature: String): Boolean {
        // This loads the stored config when none is cached yet; a missing feature counts as
        // disabled.
        return getAppConfig()?.features?.get(feature) ?: false
    }

    @JvmStatic
    fun getOnboarding(): Onboarding? {
        return getAssets()?.onboarding
    }

    @JvmStatic
    fun getUpgrades(): Upgrades? {
        return getAppConfig()?.upgrades
    }

    @JvmStatic
    fun getUserDisclaimer(): String? {
        return getAssets()?.userDisclaimer
    }

    /**
     * The invite screen's copy (title, share hook, how-it-works steps) from the assets.
     */
    @JvmStatic
    fun getInvitationsCopy(): InvitationsCopy? {
        return getAssets()?.invitationsCopy
    }

    /**
     * A feature of the assets' "features" map; one that is missing counts as disabled.
     */
    @JvmStatic
    fun isEnabled(feature: String): Boolean = getAssets()?.features?.get(feature) == true

    @JvmStatic
    fun getPaymentNag(): PaymentNag? = getAssets()?.paymentNag

    /**
     * The consent dialog's texts from the assets.
     */
    @JvmStatic
    fun getUserConsents(): UserConsents? {
        return getAssets()?.userConsents
    }
}
