/*
 * Logs the user out by clearing saved preferences, Firebase and Facebook sign-in, the cached user
 * and the analytics identity off the main thread. Afterwards it logs the logout event and calls
 * the listener back on the UI thread.
 */
package com.tornerex.features.home.asynctasks

import android.content.Context
import com.facebook.login.LoginManager
import com.google.firebase.auth.FirebaseAuth
import com.tornerex.analytics.THInsightsManager
import com.tornerex.domain.repository.UserManager
import com.tornerex.utils.SharedPreferencesUtil
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread

object LogoutTask {

    fun logout(context: Context?, listener: LogoutTaskListener?) {
        // Clear the session in the background, then notify on the UI thread
        doAsync {

            clearSession()
            // With a null context the session is still cleared, but no logout event is logged and
            // the listener is never called.
            context?.runOnUiThread {

                THInsightsManager.logLogOut()

                listener?.onLogoutFinished()

            }
        }
    }

    private fun clearSession() {
        SharedPreferencesUtil.clearLegacyPreferences()

        FirebaseAuth.getInstance().signOut()
        UserManager.clearUser()
        logOutFacebook()
        SharedPreferencesUtil.clearNavigationSettings()
        THInsightsManager.clearUser()
    }

    private fun logOutFacebook() {
        LoginManager.getInstance().logOut()
    }
}
