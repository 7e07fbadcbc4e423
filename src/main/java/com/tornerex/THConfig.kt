package com.tornerex

import android.net.Uri
import com.tornerex.api.TornerexAPI
import com.tornerex.utils.SharedPreferencesUtil
import timber.log.Timber

object THConfig {
    private var cachedType: THConfigurationType? = null

    /**
     * Local and staging builds always get their fixed type. Other builds read "env" once, default
     * to PRODUCTION, then use the cached value.
     */
    var type: THConfigurationType?
        get() {
            Timber.i("Build Type : ${BuildConfig.BUILD_TYPE}")
            return if (BuildConfig.BUILD_TYPE == "local") {
                THConfigurationType.LOCAL
            } else if (BuildConfig.BUILD_TYPE == "staging") {
                THConfigurationType.STAGING
            } else {
                if (cachedType == null) {
                    SharedPreferencesUtil.getPreferences()
                        .getString("env", THConfigurationType.PRODUCTION.name)
                        ?.let { cachedType = THConfigurationType.valueOf(it) }
                }
                cachedType
            }
        }
        set(value) {
            // Writing null removes "env". The next read then falls back to PRODUCTION.
            SharedPreferencesUtil.getPreferences().edit().putString("env", value?.name)
                .apply()
            cachedType = value
            // Runs after cachedType is updated, so anything reading type during the reset sees the
            // new value.
            TornerexAPI.reset()
        }

    /**
     * The system property "tornerex.baseUrl", where set, points every environment at another
     * server (the backend stand-in in runs and tests).
     */
    fun getBaseUrl(): String {
        System.getProperty("tornerex.baseUrl")?.let { return it }
        // A null type falls through to the production URL.
        return when (type) {
            THConfigurationType.LOCAL -> {
                "http://local.shop.example"
            }
            THConfigurationType.STAGING -> {
                "https://staging.shop.example"
            }
            else -> {
                "https://shop.example"
            }
        }
    }

    /**
     * The base URL's host, e.g. "shop.example": links to it are the app's own.
     */
    fun configValue(): String = Uri.parse(getBaseUrl()).host ?: ""

    fun getSubscribeKey(): String {
        return when (type) {
            THConfigurationType.LOCAL -> {
                "YOUR_STAGING_SUBSCRIBE_KEY"
            }
            THConfigurationType.STAGING -> {
                "YOUR_STAGING_SUBSCRIBE_KEY"
            }
            else -> {
                "YOUR_PRODUCTION_SUBSCRIBE_KEY"
            }
        }
    }
}
