/*
 * Chooses the server environment and derives from it the base URL, the app-link host and the
 * subscribe key; it also fetches the Braintree client token from that server. Local and staging
 * builds are fixed to their type, while other builds read the type from the "env" preference once
 * and keep it in cachedType. Setting type saves it, updates the cache and then resets TornerexAPI,
 * so later URLs follow the new environment.
 */
package com.tornerex

import android.net.Uri
import com.google.gson.JsonParser
import com.tornerex.api.NetworkUtils
import com.tornerex.api.TornerexAPI
import com.tornerex.utils.SharedPreferencesUtil
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object THConfig {
    private var cachedType: THConfigurationType? = null

    var type: THConfigurationType?
        get() {
            Timber.i("Build Type : ${BuildConfig.BUILD_TYPE}")
            // In local and staging builds the setter still stores a value, but this getter ignores
            // it.
            return if (BuildConfig.BUILD_TYPE == "local") {
                THConfigurationType.LOCAL
            } else if (BuildConfig.BUILD_TYPE == "staging") {
                THConfigurationType.STAGING
            } else {
                // Read once per process: a missing preference yields PRODUCTION, and a stored name
                // that matches no enum constant makes valueOf throw.
                if (cachedType == null) {
                    SharedPreferencesUtil.getPreferences()
                        .getString("env", THConfigurationType.PRODUCTION.name)
                        ?.let { cachedType = THConfigurationType.valueOf(it) }
                }
                cachedType
            }
        }
        set(value) {
            SharedPreferencesUtil.getPreferences().edit().putString("env", value?.name)
                .apply()
            cachedType = value
            TornerexAPI.reset()
        }

    /**
     * The system property "tornerex.baseUrl", where set, points every environment at another
     * server (the backend stand-in in runs and tests).
     */
    fun getBaseUrl(): String {
        System.getProperty("tornerex.baseUrl")?.let { return it }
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

    /**
     * The Braintree authorization for the signed-in user: a client token the backend issues
     * (braintree/client_token.json), fetched off the main thread while the caller waits. Null when
     * it can't be had; Braintree then refuses it.
     */
    fun getClientToken(): String? {
        val executor = Executors.newSingleThreadExecutor()
        return try {
            executor.submit(Callable {
                val request = Request.Builder().url(getBaseUrl().trimEnd('/') + "/braintree/client_token.json")
                NetworkUtils.getRequestHeaders(true).forEach { (name, value) -> request.header(name, value) }
                // use closes the response even when parsing throws.
                OkHttpClient().newCall(request.build()).execute().use { response ->
                    val body = response.body()?.string()
                    if (response.isSuccessful && body != null) JsonParser.parseString(body).asJsonObject.get("client_token")?.asString else null
                }
            }).get(30, TimeUnit.SECONDS)
        } catch (e: Exception) {
            Timber.e(e, "No client token")
            null
        } finally {
            // shutdown lets the worker thread end; a request still running after the timeout is
            // not interrupted.
            executor.shutdown()
        }
    }

    /**
     * LOCAL and STAGING share one key; PRODUCTION and a null type get the other.
     */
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
