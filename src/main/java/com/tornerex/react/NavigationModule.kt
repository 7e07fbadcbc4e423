/*
 * Lets JavaScript open the debug or settings screen, or trigger logout, by action string from the
 * current activity.
 */
package com.tornerex.react

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.tornerex.THApplication
import com.tornerex.features.settings.DebugActivity
import com.tornerex.features.settings.SettingsActivity
import com.tornerex.receivers.LogoutReceiver

class NavigationModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "Navigation"
    }

    @ReactMethod
    fun handleAction(action: String, extra1: String? = null, extra2: String? = null, extra3: String? = null) {
        // With no current activity, or with an action other than "debug", "settings" or "log_out",
        // nothing happens and nothing is reported back. "log_out" sends the same local broadcast
        // as AuthenticationModule.logout but does not open NavigationActivity afterwards.
        THApplication.getCurrentActivity()?.apply {
            when (action) {
                "debug" -> startActivity(Intent(this, DebugActivity::class.java))
                "settings" -> startActivity(Intent(this, SettingsActivity::class.java))
                "log_out" -> LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(LogoutReceiver.className))
            }
        }
    }

}
