package com.tornerex.react

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.tornerex.THApplication
import com.tornerex.domain.model.user.User
import com.tornerex.domain.repository.UserManager
import com.tornerex.features.home.NavigationActivity
import com.tornerex.receivers.LogoutReceiver
import com.tornerex.utils.optBoolean
import com.tornerex.utils.optInt
import com.tornerex.utils.optLong
import com.tornerex.utils.optString

class AuthenticationModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "Authentication"
    }

    @ReactMethod
    fun signIn(userData: ReadableMap) {
        // Each optional field has a default. Missing flags become false and missing counts become
        // 0. consent_needed and consent_withdrawn have no default, so they stay null when absent.
        UserManager.identifyUser(User(
                optString(userData, "country"),
                optString(userData, "created_at"),
                optString(userData, "facebook_id"),
                optString(userData, "id"),
                optString(userData, "name"),
                optString(userData, "email"),
                optString(userData, "secret"),
                optString(userData, "phone_number"),
                optBoolean(userData, "needs_bid_warning") ?: false,
                optString(userData, "time_zone"),
                optBoolean(userData, "admin") ?: false,
                optBoolean(userData, "push_opt_out") ?: false,
                optLong(userData, "lots_won_count") ?: 0L,
                optInt(userData, "bids_count") ?: 0,
                optString(userData, "first_lot_paid_at"),
                optBoolean(userData, "consent_needed"),
                optBoolean(userData, "consent_withdrawn"),
                optBoolean(userData, "delinquent") ?: false,
                optBoolean(userData, "deadbeat") ?: false,
                optString(userData, "deeplink"),
                optString(userData, "avatar_url"),
                optString(userData, "notifications_v2_channel_name"),
                asJson = optString(userData, "asJson")
        ), THApplication.appContext)
        // This runs only after identifyUser returns, so the NavigationActivity started here opens
        // with the user already identified.
        updateReact()
    }

    @ReactMethod
    fun logout() {
        // With no current activity, nothing happens: no logout broadcast is sent and no navigation
        // starts.
        THApplication.getCurrentActivity()?.let {
            val intent = Intent(LogoutReceiver.className)
            // LocalBroadcastManager delivers only inside this process, to receivers registered for
            // LogoutReceiver.className.
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
            updateReact()
        }
    }

    private fun updateReact() {
        // If no activity is current, this is a no-op.
        THApplication.getCurrentActivity()?.let { activity ->
            activity.startActivity(NavigationActivity.newIntent(activity))
        }
    }

}
