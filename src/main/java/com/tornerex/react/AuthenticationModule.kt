/*
 * Lets JavaScript sign a user in or out natively. signIn copies the fields of a ReadableMap into a
 * User, hands it to UserManager with the application context, and then opens NavigationActivity
 * from the current activity. logout sends a local broadcast for LogoutReceiver and opens the same
 * screen. Each step that needs an activity is skipped when THApplication has no current activity.
 */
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
        // Boolean and numeric fields fall back to false, 0L or 0 when the opt helper yields null.
        // Every string field, and consent_needed and consent_withdrawn, passes its value to the
        // User with no default. The raw JSON goes in by name as reactJson.
        UserManager.identifyUser(User(
                userData.optString("country"),
                userData.optString("created_at"),
                userData.optString("facebook_id"),
                userData.optString("id"),
                userData.optString("name"),
                userData.optString("email"),
                userData.optString("secret"),
                userData.optString("phone_number"),
                userData.optBoolean("needs_bid_warning") ?: false,
                userData.optString("time_zone"),
                userData.optBoolean("admin") ?: false,
                userData.optBoolean("push_opt_out") ?: false,
                userData.optLong("lots_won_count") ?: 0L,
                userData.optInt("bids_count") ?: 0,
                userData.optString("first_lot_paid_at"),
                userData.optBoolean("consent_needed"),
                userData.optBoolean("consent_withdrawn"),
                userData.optBoolean("delinquent") ?: false,
                userData.optBoolean("deadbeat") ?: false,
                userData.optString("deeplink"),
                userData.optString("avatar_url"),
                userData.optString("notifications_v2_channel_name"),
                reactJson = userData.optString("asJson")
        ), THApplication.appContext)
        updateReact()
    }

    @ReactMethod
    fun logout() {
        THApplication.getCurrentActivity()?.let {
            // The intent's action is LogoutReceiver.className, and LocalBroadcastManager delivers
            // it only to receivers registered inside this app's process.
            val intent = Intent(LogoutReceiver.className)
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
            updateReact()
        }
    }

    private fun updateReact() {
        THApplication.getCurrentActivity()?.let { activity ->
            activity.startActivity(NavigationActivity.newIntent(activity))
        }
    }

}
