/*
 * Declares the main Retrofit endpoints for search, universal slots, reports, push modals, time
 * zones, profile updates, invoices, catalogs, lots, alerts, consents, bids and assets. Each method
 * only describes an HTTP request; Retrofit builds the implementation and the caller executes or
 * enqueues the returned Call. Several routes share a path and differ only by verb or parameters,
 * so the method chosen decides the response type.
 */
package com.tornerex.api

import com.google.gson.JsonArray
import com.tornerex.features.payflow.model.Invoice
import com.tornerex.features.registration.model.RegistrationInfo
import com.tornerex.managers.AssetsContainer
import com.tornerex.models.catalogs.Catalog
import com.tornerex.models.catalogs.CatalogAlert
import com.tornerex.models.catalogs.CatalogGroup
import com.tornerex.models.lots.Lot
import com.tornerex.models.lots.RelatedProducts
import com.tornerex.models.reminders.AlertList
import com.tornerex.models.reminders.GroupedAlertList
import com.tornerex.models.search.SearchPopularTerms
import com.tornerex.models.search.SearchResultV2
import com.tornerex.models.search.SearchSuggestedTerms
import com.tornerex.models.settings.SettingsSection
import com.tornerex.models.slots.Bid
import com.tornerex.models.slots.PushModal
import com.tornerex.models.slots.UniversalSlots
import com.tornerex.models.TimeZone
import com.tornerex.domain.model.user.User
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface TornerexAPIService {

  /**
   * Each map entry becomes one query parameter, letting callers pass arbitrary search filters.
   */
  @GET("search.json")
  fun searchWithParameters(@QueryMap params: Map<String, String>): Call<SearchResultV2>

  @GET("search/popular.json")
  fun popularSearches(): Call<SearchPopularTerms>

  @GET("search/auto_complete.json")
  fun getSearchSuggestions(@QueryMap params: Map<String, String>): Call<List<SearchSuggestedTerms>>

  @GET("assets/options.json")
  fun assetsOptions(): Call<List<SettingsSection>>

  /**
   * The arguments default to null, and a null slots or category_ids value is left out of the
   * query; categories is a single string, not a list.
   */
  @GET("slots/universal.json")
  fun getUniversalSlots(
    @Query("slots") bySlots: Boolean? = null,
    @Query("category_ids") categories: String? = null,
    @QueryMap params: Map<String, String>? = null
  ): Call<UniversalSlots>

  @GET("reports/reasons_local.json")
  fun reportReasons(): Call<JsonArray>

  /**
   * Report details go in the query string of a POST, not in a request body.
   */
  @POST("reports.json")
  fun reportThisItem(@QueryMap params: Map<String, String>): Call<Map<String, Any>>

  @GET("pushes/{push_id}.json")
  fun getPushModal(@Path("push_id") pushId: Long, @Query("push_type") pushType: String?): Call<PushModal>

  @GET("timezones")
  fun timezones(): Call<List<TimeZone>>

  @POST("users/update_profile.json")
  fun updateProfile(@Body profile: RegistrationInfo): Call<User>

  @GET("invoices.json")
  fun invoices(): Call<List<Invoice>>

  @GET("similarities/{id}/related_products")
  fun getRelatedProducts(@Path("id") lotId: Long, @Query("context") context: String?): Call<RelatedProducts>

  @GET("catalogs/navigation.json")
  fun getCatalogsNavigation(): Call<List<CatalogGroup>>

  /**
   * catalogId is a string path value; a null per_page or page is omitted from the query.
   */
  @GET("catalogs/{catalog_id}/retrieve.json")
  fun getCatalog(@Path("catalog_id") catalogId: String,
                 @Query("per_page") perPage: Int?,
                 @Query("page") page: Int?): Call<List<Catalog.Product>>

  @GET("users/{seller_id}/storefront.json")
  fun getMoreLotsFromSeller(@Path("seller_id") sellerId: String): Call<List<Lot>>

  @GET("lots/{lotId}.json")
  fun getLot(@Path("lotId") lotId: Long, @Query("source") source: String?): Call<Lot>

  /**
   * Shares alerts.json with postAlertShort; here every parameter comes from the map.
   */
  @POST("alerts.json")
  fun postLotAlert(@QueryMap params: Map<String, String>): Call<CatalogAlert>

  /**
   * A reminder with just the lot and its product parent.
   */
  @POST("alerts.json")
  fun postAlertShort(@Query("lot_id") lotId: Long, @Query("product_parent_id") productParentId: Long): Call<CatalogAlert>

  /**
   * The two getAlerts overloads differ only in the page argument: without it the response parses
   * as a GroupedAlertList, with it as an AlertList.
   */
  @GET("alerts.json")
  fun getAlerts(
      @Query("group") by_group: Int,
      @Query("per_page") per_page: Int?
  ): Call<GroupedAlertList>

  @GET("alerts.json")
  fun getAlerts(
      @Query("group") by_group: Int,
      @Query("page") page: Int?,
      @Query("per_page") per_page: Int?
  ): Call<AlertList>

  @DELETE("alerts/{lot_id}.json")
  fun destroyLotAlert(@Path("lot_id") lotId: Long): Call<CatalogAlert>

  /**
   * Consent and its withdrawal use the same path and scope parameter, told apart by POST versus
   * DELETE.
   */
  @POST("users/consents.json")
  fun consent(@Query("user_consent[scope]") scope: String?): Call<Any>

  @DELETE("users/consents.json")
  fun withdrawConsent(@Query("user_consent[scope]") scope: String?): Call<Any>

  /**
   * Fields are named bid[...] and the amount travels as text; requireConfirmation is sent as
   * bid[confirmed] with true or false.
   */
  @FormUrlEncoded
  @POST("bids.json")
  fun postBid(@Field("bid[lot_id]") lotId: String?, @Field("bid[amount_local]") bidAmount: String?,
      @Field("bid[confirmed]") requireConfirmation: Boolean, @Field("bid[country]") country: String?): Call<Bid>

  /**
   * Returns the same AssetsContainer type as getAssetOverrides, so both responses parse into one
   * model.
   */
  @GET("assets.json")
  fun getAssets(): Call<AssetsContainer>

  /**
   * Asset values that differ for the signed-in user.
   */
  @GET("assets/overrides.json")
  fun getAssetOverrides(): Call<AssetsContainer>
}
