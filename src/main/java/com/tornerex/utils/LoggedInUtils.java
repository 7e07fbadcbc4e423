/*
 * Static helpers that tell whether a user is signed in and hand out the current user, id, auth
 * token and country only in that state. Logged in means UserManager has a non-empty auth token, or
 * else whatever sessionFlag holds. When a getter is called while logged out, it builds an
 * IllegalStateException without throwing it, prints it, reports it through AnalyticsUtil and
 * returns null.
 */
package com.tornerex.utils;

import android.text.TextUtils;

import com.tornerex.domain.repository.UserManager;
import com.tornerex.models.User;

public class LoggedInUtils {

    private static boolean sessionFlag = false;

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(UserManager.getAuthToken()) ? true : sessionFlag;
    }

    public static boolean getSessionFlag() {
        return sessionFlag;
    }

    public static User getUser() {
        User user = null;

        // A logged-in state with no stored user is only reported to analytics; null is still
        // returned.
        if (isLoggedIn()) {
            user = User.getUser();

            if (user == null) {
                AnalyticsUtil.log("User shouldn't be null");
            }
        } else {
            final IllegalStateException illegalStateException = new IllegalStateException("Trying to retrieve the user after the App is logged out");
            illegalStateException.printStackTrace();
            AnalyticsUtil.logException(illegalStateException);
        }

        return user;
    }

    public static String getUserId() {
        String userId = null;

        if (isLoggedIn()) {
            // The user object's id is preferred; an empty one falls back to the id UserManager
            // keeps.
            userId = User.getUser().getId();

            if (TextUtils.isEmpty(userId)) {
                userId = UserManager.getUserId();
            }
        } else {
            final IllegalStateException illegalStateException = new IllegalStateException("Trying to retrieve the user id after the App is logged out");
            illegalStateException.printStackTrace();
            AnalyticsUtil.logException(illegalStateException);
        }
        return userId;
    }

    public static String getUserSecret() {
        String secret = null;

        if (isLoggedIn()) {
            secret = UserManager.getAuthToken();
        } else {
            final IllegalStateException illegalStateException = new IllegalStateException("Trying to retrieve the user secret after the App is logged out");
            illegalStateException.printStackTrace();
            AnalyticsUtil.logException(illegalStateException);
        }
        return secret;
    }

    public static String getUserCountry() {
        String country = null;

        if (isLoggedIn()) {
            // Unlike getUserId, there is no fallback here, so the country is whatever the user
            // object holds.
            country = User.getUser().getCountry();
        } else {
            final IllegalStateException illegalStateException = new IllegalStateException("Trying to retrieve the user country after the App is logged out");
            illegalStateException.printStackTrace();
            AnalyticsUtil.logException(illegalStateException);
        }
        return country;
    }


}
