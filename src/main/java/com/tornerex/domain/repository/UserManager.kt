/*
 * Keeps the signed-in user as a process-wide singleton, backed by one JSON string in private
 * SharedPreferences. Reads go through getCurrentUser, which loads the user on first use and caches
 * it. Writes go through storeUser, which updates the cache, the stored JSON and the analytics
 * identity together. The accessors below all derive from the cached user, so they give null or
 * false once clearUser has removed both copies.
 */
package com.tornerex.domain.repository

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.text.TextUtils
import com.appboy.Appboy
import com.google.gson.reflect.TypeToken
import com.tornerex.THApplication
import com.tornerex.analytics.THInsightsManager
import com.tornerex.domain.model.user.User
import com.tornerex.utils.GsonUtil
import timber.log.Timber

object UserManager {

  /**
   * Null until the first load or store; clearUser resets it so the next read goes back to
   * preferences.
   */
  private var cachedUser: User? = null

  @JvmStatic
  fun getCurrentUser(): User? {
    // A first read that finds a stored user also runs cacheUser, which rewrites the JSON and
    // reports the user to analytics; a missing user stays null and is re-read from preferences on
    // each call.
    return this.cachedUser ?: run {
      this.cachedUser = this.loadUserFromPreferences(THApplication.getInstance())
      this.cachedUser?.let { this.cacheUser(it) }
      return this.cachedUser
    }
  }

  private fun loadUserFromPreferences(context: Context): User? {
    val preferences = context.getSharedPreferences("com.tornerex.user_preference", MODE_PRIVATE)
    // A missing key and an empty value both lead to null below.
    val userJson: String = preferences.getString("com.tornerex.user.data", "") ?: ""
    return GsonUtil.gson?.let {
      return if (userJson.isNotEmpty()) {
        val userType = object : TypeToken<User>() {}.type
        it.fromJson<User>(userJson, userType)
      } else {
        null
      }
    }
  }

  @JvmStatic
  fun restoreUser(context: Context) {
    this.loadUserFromPreferences(context)?.let {
      this.saveUserToPreferences(context, it)
    }
  }

  @JvmStatic
  fun cacheUser(user: User) {
    this.storeUser(user, force = false)
  }

  @JvmStatic
  fun storeUser(user: User?, force: Boolean) {
    if (user == null) {
      return
    }
    val newSaveTime = System.currentTimeMillis()
    val lastSavedTime = user.lastSavedTime
    // Example: a stored user with lastSavedTime 1000 keeps 1000 through cacheUser, while a forced
    // store replaces it with the current time.
    if (force || lastSavedTime == null || lastSavedTime
        == 0L) {
      user.lastSavedTime = newSaveTime
    }
    this.cachedUser = user
    this.saveUserToPreferences(THApplication.getInstance(), user)
    THInsightsManager.setUser(
        user.id.orEmpty(),
        user.name.orEmpty(),
        user.email,
        user.firstLotPaidAt != null
    )
  }

  // ---- Basic Attributes ---- //
  @JvmStatic
  val isLoggedIn: Boolean
    get() = !TextUtils.isEmpty(getCurrentUser()?.secret)

  @JvmStatic
  fun getUserId(): String? = getCurrentUser()?.id
  @JvmStatic
  fun getAuthToken(): String? = getCurrentUser()?.secret
  @JvmStatic
  fun getUserCountry(): String? = getCurrentUser()?.country
  @JvmStatic
  fun isDeadbeatOrDelinquent(): Boolean = getCurrentUser()?.let { it.isDeadbeat || it.isDelinquent } ?: false

  // ----- SharedPreferences ---- //
  fun saveUserToPreferences(context: Context, user: User) {
    val sharedPreferences = context.getSharedPreferences("com.tornerex.user_preference", MODE_PRIVATE)
    val json = GsonUtil.gson.toJson(user)
    Timber.i("UserManager : Saving user data")
    sharedPreferences.edit().putString("com.tornerex.user.data", json).apply()
  }

  @JvmStatic
  fun clearUser() {
    this.cachedUser = null
    THApplication.getInstance().getSharedPreferences("com.tornerex.user_preference", MODE_PRIVATE)
        .edit()
        .remove("com.tornerex.user.data")
        .apply()
  }

  @JvmStatic
  fun identifyUser(user: User, context : Context?) {
    // Switches the Appboy user to this id before storing; the forced store stamps a fresh
    // lastSavedTime.
    Appboy.getInstance(context).changeUser(user.id)
    this.storeUser(user, true)
    THInsightsManager.setUser(
        user.id as String, user.name as String,
        user.email, !user.firstLotPaidAt.isNullOrEmpty()
    )
  }


}
