/*
 * Logs the user out in the background. doInBackground clears stored preferences and the current
 * user, resets application state, turns off push notifications and signs out of Facebook and
 * Google+. Afterwards, onPostExecute runs on the main thread: it notifies the optional listener
 * and then broadcasts a user-status change using the given context.
 */
package com.tornerex.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.facebook.login.LoginManager;
import com.tornerex.THApplication;
import com.tornerex.models.User;
import com.tornerex.receivers.UserStatusChangeReceiver;
import com.tornerex.utils.SharedPreferencesUtil;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.List;

public class LogoutTask extends AsyncTask<Void, Void, Void> {

    private LogoutTask$LogoutTaskListener listener;
    private final Context context;

    public LogoutTask(LogoutTask$LogoutTaskListener listener, Context context) {
        super();
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runLogout(params);
    }

    protected Void runLogout(Void... params) {
        logout();

        return null;
    }

    /**
     * Can also be called directly. The Google+ sign-out it starts finishes later, through the
     * handler's own connection callbacks.
     */
    public void logout() {
        List<String> tags = new ArrayList<>();
        SharedPreferencesUtil.clearLegacyPreferences();
        SharedPreferencesUtil.clearNavigationSettings();
        User.getUser().clear();
        THApplication.onLogout();
        UAirship.shared().getPushManager().setUserNotificationsEnabled(false);
        logOutFacebook();
        logOutGooglePlus();
    }

    public static void logOutFacebook() {
        LoginManager.getInstance().logOut();
    }

    public void logOutGooglePlus() {
        new LogoutTask$GooglePlusLogoutHandler().signOut();
    }

    @Override
    protected void onPostExecute(Void params) {
        finishLogout(params);
    }

    /**
     * The listener is called first and the broadcast sent second; a null listener only skips the
     * callback.
     */
    protected void finishLogout(Void params) {
        super.onPostExecute(params);

        if (listener != null) {
            listener.onLoggedOut();
        }

        UserStatusChangeReceiver.sendStatusChanged(context);
    }
}
