/*
 * Turns each user and app-config request of the injected UserAPIService into a reactive result for
 * callers. Most calls are wrapped with THLiveData.fromCall. getAssets and the map-based
 * reauthenticate return RxJava Singles subscribed on the IO scheduler, and the caller chooses the
 * observing thread. The repository holds no state of its own.
 */
package com.tornerex.domain.repository

import com.google.gson.JsonElement
import com.tornerex.api.THLiveData
import com.tornerex.api.UserAPIService
import com.tornerex.domain.model.user.User
import com.tornerex.features.registration.model.RegistrationInfo
import com.tornerex.managers.AppConfig
import com.tornerex.managers.AssetsContainer
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.TimeZone

class UserRepository(private val userAPIService: UserAPIService) {
  fun loginWithFacebook(token: String, userFlags: Map<String, String>?): THLiveData<User> {
    // Device default zone ID, sent with both social logins; email login sends none, and sign-up
    // takes it from RegistrationInfo.
    val timeZone = TimeZone.getDefault().id
    return THLiveData.fromCall(this.userAPIService.postLoginWithFacebookToken(
        token, timeZone, userFlags
    ))
  }

  fun loginWithGoogle(token: String, userFlags: Map<String, String>?): THLiveData<User> {
    val timeZone = TimeZone.getDefault().id
    return THLiveData.fromCall(this.userAPIService.postLoginWithGoogleToken(
        token,
        timeZone,
        userFlags
    ))
  }

  fun signUp(info: RegistrationInfo): THLiveData<User> {
    return THLiveData.fromCall(this.userAPIService.postSignUpWithEmail(
        info.name, info.email,
        info.password, info.timeZone,
        info.country, info.signUpParams
    ))
  }

  fun loginWithEmail(email: String, password: String, userFlags: Map<String, String>?): THLiveData<User> {
    return THLiveData.fromCall(this.userAPIService.postLoginWithEmail(email, password, userFlags))
  }

  fun resetPassword(email: String): THLiveData<JsonElement> {
    return THLiveData.fromCall(this.userAPIService.resetPassword(email))
  }

  fun getAssets(): Single<AssetsContainer> {
    return this.userAPIService.getAssets().subscribeOn(Schedulers.io())
  }

  fun getAppConfig(): THLiveData<AppConfig> {
    return THLiveData.fromCall<AppConfig>(this.userAPIService.getAppConfig())
  }

  /**
   * Two forms of reauthentication: a nullable ID token here, or a map of token fields returned as
   * a Single below.
   */
  fun reauthenticateLive(idToken : String?): THLiveData<User> {
    return THLiveData.fromCall(this.userAPIService.postReauthenticate(idToken))
  }

  fun reauthenticate(token : Map<String, String>): Single<User> {
    return this.userAPIService.postReauthenticate(token).subscribeOn(Schedulers.io())
  }
}
