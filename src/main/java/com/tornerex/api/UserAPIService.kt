package com.tornerex.api

import com.google.gson.JsonElement
import com.tornerex.domain.model.user.User
import com.tornerex.managers.AppConfig
import com.tornerex.managers.AssetsContainer
import io.reactivex.Single
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Sign-in, sign-up, re-authentication, password reset, assets and app config. Paths are relative
 * to the base URL, like the other Retrofit interfaces. All sign-in calls share
 * users/authenticate.json and differ in the fields they send. The map parameters (sign-up flags,
 * auto-login token) are sent as extra form fields; Retrofit refuses a null map.
 */
interface UserAPIService {

  @FormUrlEncoded
  @POST("users/authenticate.json")
  fun postLoginWithFacebookToken(@Field("access_token") token: String,
                                 @Field("user[time_zone]") timeZone: String,
                                 @FieldMap userFlags: Map<String, String>?): Call<User>

  @FormUrlEncoded
  @POST("users/authenticate.json")
  fun postLoginWithGoogleToken(@Field("code") token: String,
                               @Field("user[time_zone]") timeZone: String,
                               @FieldMap userFlags: Map<String, String>?): Call<User>

  @FormUrlEncoded
  @POST("users/sign_up.json")
  fun postSignUpWithEmail(@Field("user[name]") name: String?,
                          @Field("user[email]") email: String?,
                          @Field("user[password]") password: String?,
                          @Field("user[time_zone]") timeZone: String?,
                          @Field("user[country]") country: String?,
                          @FieldMap signUpParams: Map<String, String>?): Call<User>

  @FormUrlEncoded
  @POST("users/authenticate.json")
  fun postLoginWithEmail(@Field("email") email: String,
                         @Field("password") password: String,
                         @FieldMap userFlags: Map<String, String>?): Call<User>

  @FormUrlEncoded
  @POST("users/reset_password.json")
  fun resetPassword(@Field("email") email: String): Call<JsonElement>

  @FormUrlEncoded
  @POST("users/confirm_email.json")
  fun confirmEmail(@Field("email") email: String): Call<JsonElement>

  @GET("assets.json")
  fun getAssets(): Single<AssetsContainer>

  @GET("app_config.json")
  fun getAppConfig(): Call<AppConfig>

  /**
   * idToken is the stored user secret. A null secret sends no field and the server answers 401.
   */
  @FormUrlEncoded
  @POST("users/authenticate.json")
  fun postReauthenticate(@Field("user_secret") idToken: String?): Call<User>

  /**
   * Auto-login: the token map (e.g. user_secret) is sent as form fields.
   */
  @FormUrlEncoded
  @POST("users/authenticate.json")
  fun postReauthenticate(@FieldMap token: Map<String, String>): Single<User>
}
