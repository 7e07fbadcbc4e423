package com.rokt.roktsdk.internal.util

import android.content.Context
import javax.inject.Inject

/** The SDK's own settings file, apart from the host app's preferences. */
class PreferenceUtil @Inject constructor(context: Context) {
    private val preferences = context.getSharedPreferences("rokt_sdk_preferences", Context.MODE_PRIVATE)

    fun getLong(key: String, default: Long): Long = preferences.getLong(key, default)

    fun putLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    companion object {
        /** How long a placement request may take, as the server's init settings say. */
        const val KEY_CLIENT_TIMEOUT = "clientTimeoutMilliseconds"
    }
}
