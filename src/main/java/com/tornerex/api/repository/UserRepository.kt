/*
 * Passes each UserAPIService request for login, sign-up, password reset, assets, app config and
 * reauthentication to THLiveData.create and returns the result. No state is kept besides the
 * injected service.
 */
package com.tornerex.api.repository

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.tornerex.api.THLiveData
import com.tornerex.api.UserAPIService
import com.tornerex.features.registration.model.RegistrationInfo
import com.tornerex.managers.AppConfig
import com.tornerex.models.user.User
import java.util.TimeZone

open class UserRepository(private val userApiService: UserAPIService) {

    /**
     * Facebook and Google logins send the device's default time zone id. signUp takes its time
     * zone from RegistrationInfo, and email login sends none.
     */
    open fun loginWithFacebook(token: String, invitationCode: String?): THLiveData<User> =
            THLiveData.create(userApiService.postLoginWithFacebookToken(token,
                    TimeZone.getDefault().id, invitationCode))

    open fun loginWithGoogle(token: String, invitationCode: String?): THLiveData<User> =
            THLiveData.create(userApiService.postLoginWithGoogleToken(token,
                    TimeZone.getDefault().id, invitationCode))

    open fun signUp(info: RegistrationInfo): THLiveData<User> =
            THLiveData.create(userApiService.postSignUpWithEmail(info.name,
                    info.email, info.password, info.timeZone,
                    info.invitationId, info.country))

    open fun loginWithEmail(email: String, password: String): THLiveData<User> =
            THLiveData.create(userApiService.postLoginWithEmail(email, password))

    /**
     * The reply stays raw JSON rather than being mapped to a model.
     */
    open fun resetPassword(email: String): THLiveData<JsonElement> =
            THLiveData.create(userApiService.resetPassword(email))

    open fun getAssets(): THLiveData<JsonObject> =
            THLiveData.create(userApiService.getAssets())

    open fun getAppConfig(): THLiveData<AppConfig> = THLiveData.create(userApiService.getAppConfig())

    /**
     * Exchanges a stored secret for a User, with no email or password.
     */
    open fun reauthenticate(secret: String): THLiveData<User> =
            THLiveData.create(userApiService.postReauthenticate(secret))
}
