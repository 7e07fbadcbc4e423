/*
 * Keeps one signed-in User per process: it is loaded lazily from preferences on first read and
 * written back whenever the cache is updated. cacheUser stamps lastSavedTime, updates memory,
 * persists the JSON and informs AnalyticsUtil, and both saveUser and identifyUser go through it.
 * loadUserFromPreferences migrates a legacy store into the current file, and logout clears both
 * memory and the stored JSON.
 */
package com.tornerex.api.repository

import android.content.Context
import android.text.TextUtils
import com.appboy.Appboy
import com.google.gson.reflect.TypeToken
import com.tornerex.THApplication
import com.tornerex.analytics.THInsightsManager
import com.tornerex.models.user.User
import com.tornerex.utils.AnalyticsUtil
import com.tornerex.utils.GsonUtil
import timber.log.Timber

/**
 * Holds the signed-in user in memory and keeps it mirrored as JSON under "com.tornerex.user.data"
 * in the current preferences file.
 */
object UserManager {

    /**
     * While the field is null, every read retries the preferences file. A user found there goes to
     * saveUser, which sets this field again through cacheUser, fills lastSavedTime if missing,
     * rewrites the JSON and reports the user to AnalyticsUtil.
     */
    private var cachedUser: User? = null
        get() {
            if (field != null) {
                return field
            }

            val application = THApplication.getAppContext()
            field = getUserFromSharedPreferences(application)
            field?.let { saveUser(it) }
            return field
        }

    @JvmStatic
    fun getCurrentUser(): User? = cachedUser

    fun getUserFromSharedPreferences(context: Context, sharePreferenceFile: String =
            "com.tornerex.user_preference"): User? {
        val sharedPreferences = context.getSharedPreferences(
                sharePreferenceFile, Context.MODE_PRIVATE
        )
        val json = sharedPreferences.getString("com.tornerex.user.data", "")
        val gson = GsonUtil.getGson() ?: return null

        // The check is true both for a null string and for an empty one, so an absent key returns
        // null without parsing.
        return if (json?.isEmpty() != false) null else gson.fromJson<User>(json,
                object : TypeToken<User>() {

                }.type)
    }

    // Moves a user stored in the legacy preferences file into the current one
    @JvmStatic
    fun loadUserFromPreferences(context: Context) {
        val legacyUserPrefs = context.getSharedPreferences("user_prefrence", Context.MODE_PRIVATE)
        // A legacy file that already holds the JSON key is parsed whole; otherwise the user is
        // rebuilt from one key per field.
        val currentUser = if (legacyUserPrefs.contains("com.tornerex.user.data")) {
            getUserFromSharedPreferences(context, "user_prefrence")
        } else {
            // Missing keys fall back to empty strings, 0 and false, so this branch yields a User
            // even from an empty legacy file. That user has an empty secret, and isLoggedIn
            // reports false.
            val userCountry = legacyUserPrefs.getString("country", "")
            val userCreatedAt = legacyUserPrefs.getString("created_at", "")
            val userFacebookId = legacyUserPrefs.getString("facebook_id", "")
            val userId = legacyUserPrefs.getString("id", "")
            val userName = legacyUserPrefs.getString("name", "")
            val userEmail = legacyUserPrefs.getString("email", "")
            val userSecret = legacyUserPrefs.getString("secret", "")
            val userInvitationCode = legacyUserPrefs.getString("invitation_code", "")
            val userLotsWonCount = legacyUserPrefs.getLong("lots_won_count", 0)
            val userPhoneNumber = legacyUserPrefs.getString("phone_number", "")
            val userBidsCount = legacyUserPrefs.getInt("bids_count", 0)
            val userFirstLotPaidAt = legacyUserPrefs.getString("first_lot_paid_at", "")
            val userNeedsBidWarning = legacyUserPrefs.getBoolean("needs_bid_warning", false)
            val userIsAdmin = legacyUserPrefs.getBoolean("admin", false)
            val userTimezone = legacyUserPrefs.getString("time_zone", "")
            val userIsPushOptOut = legacyUserPrefs.getBoolean("push_opt_out", false)
            val userConsentNeeded = legacyUserPrefs.getBoolean("consent_needed", false)
            val userConsentWithdrawn = legacyUserPrefs.getBoolean("consent_withdrawn", false)
            User().apply {
                country = userCountry
                createdAt = userCreatedAt
                facebookId = userFacebookId
                id = userId
                name = userName
                email = userEmail
                secret = userSecret
                invitationCode = userInvitationCode
                lotsWonCount = userLotsWonCount
                phoneNumber = userPhoneNumber
                bidsCount = userBidsCount
                firstLotPaidAt = userFirstLotPaidAt
                needsBidWarning = userNeedsBidWarning
                admin = userIsAdmin
                timezone = userTimezone
                pushOptOut = userIsPushOptOut
                consentNeeded = userConsentNeeded
                consentWithdrawn = userConsentWithdrawn
            }
        }
        // The result is written to the current file, and the legacy file is left as it is.
        currentUser?.let { user ->
            saveUserToPreferences(context, user)
        }
        // Assigning directly skips cacheUser, so lastSavedTime is not stamped and AnalyticsUtil is
        // not called.
        cachedUser = currentUser
    }

    @JvmStatic
    fun saveUser(user: User) {
        cacheUser(user, false)
    }

    @JvmStatic
    fun cacheUser(user: User?, forceCurrentTime: Boolean) {
        user?.let {
            // An existing timestamp is kept unless forced, and null and 0 both count as unset. For
            // example, a user saved at 1000 keeps 1000 through saveUser, while identifyUser passes
            // true and replaces it with the current time.
            if (forceCurrentTime || it.lastSavedTime == null || it.lastSavedTime == 0L) {
                it.lastSavedTime = System.currentTimeMillis()
            }

            cachedUser = it

            val application = THApplication.getAppContext()
            saveUserToPreferences(application, it)
            AnalyticsUtil.setUser(it)
        }
    }

    @JvmStatic
    fun isLoggedIn(): Boolean {
        val user = getCurrentUser()
        // Reading the user may trigger the lazy load. A null or empty secret counts as logged out.
        return user != null && !user.secret.isNullOrEmpty()
    }

    @JvmStatic
    fun getUserId(): String? {
        val user = getCurrentUser()
        return user?.id
    }

    @JvmStatic
    fun isDeadbeatOrDelinquent(): Boolean {
        val user = getCurrentUser()
        user?.let {
            return it.isDeadbeat || it.isDelinquent
        }

        return false
    }

    @JvmStatic
    fun getUserSecret(): String? {
        val user = getCurrentUser()
        return user?.secret
    }

    @JvmStatic
    fun getUserCountry(): String? {
        val user = getCurrentUser()
        return user?.country
    }

    fun saveUserToPreferences(context: Context, user: User) {
        val sharedPreferences = context.getSharedPreferences(
                "com.tornerex.user_preference", Context.MODE_PRIVATE)
        val json = GsonUtil.getGson().toJson(user)
        Timber.i("UserManager : Saving user data", *arrayOfNulls<Any>(0))
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following read sees the new JSON.
        sharedPreferences.edit()
                .putString("com.tornerex.user.data", json)
                .apply()
    }

    @JvmStatic
    fun logout() {
        // Clearing memory alone would not be enough, because the next read would reload the user
        // from preferences; the stored key is removed too.
        cachedUser = null
        val application = THApplication.getAppContext()
        application.getSharedPreferences(
                "com.tornerex.user_preference", Context.MODE_PRIVATE)
                .edit()
                .remove("com.tornerex.user.data")
                .apply()

        AnalyticsUtil.setUserId(null)
    }

    @JvmStatic
    fun identifyUser(user: User, context: Context?) {
        Appboy.getInstance(context).changeUser(user.id)
        cacheUser(user, true)
        // The casts need id and name to be non-null. The last flag is true once firstLotPaidAt is
        // non-empty.
        THInsightsManager.identifyUser(user.id as String, user.name as String, user.email,
                !TextUtils.isEmpty(user.firstLotPaidAt))
    }
}
