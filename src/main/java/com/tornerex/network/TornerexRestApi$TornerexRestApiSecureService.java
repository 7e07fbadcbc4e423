/*
 * Declares the Retrofit 1 endpoints of the authenticated API, relative to the endpoint of the
 * adapter built from it. Retrofit turns each method into one HTTP request from its annotations:
 * @Path fills URL placeholders, @Query and @QueryMap add query parameters, @Field builds a form
 * body under @FormUrlEncoded, and @Body is serialized by the adapter's converter. The signature
 * decides how the result arrives. A plain return type blocks the calling thread until the response
 * is parsed, a void method with a trailing Callback returns at once and reports later, and an
 * Observable result makes the request when it is subscribed to. Several paths appear in more than
 * one method, differing only in parameters or in which of these three delivery styles they use.
 */
package com.tornerex.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tornerex.impressions.ImpressionObject;
import com.tornerex.model.alert.AlertList;
import com.tornerex.model.alert.GroupedAlertList;
import com.tornerex.model.catalog.Catalog;
import com.tornerex.model.slot.Slot;
import com.tornerex.model.slot.SlotsGroups;
import com.tornerex.models.Auction;
import com.tornerex.models.AuctionsWithBanners;
import com.tornerex.models.Bid;
import com.tornerex.models.CatalogAlert;
import com.tornerex.models.CatalogGroup;
import com.tornerex.models.CatalogListItem;
import com.tornerex.models.Lot;
import com.tornerex.models.PromoCode;
import com.tornerex.models.RelatedProducts;
import com.tornerex.models.SearchRefine;
import com.tornerex.models.SearchResultV2;
import com.tornerex.models.SettingsSection;
import com.tornerex.models.SupportCase;
import com.tornerex.models.TimeZone;
import com.tornerex.models.User;
import com.tornerex.models.UserDetails;
import com.tornerex.models.containers.AlertsContainer;
import com.tornerex.features.payflow.model.CompletedPaymentSummary;
import com.tornerex.features.payflow.model.Invoice;
import com.tornerex.features.payflow.model.MailingAddress;
import com.tornerex.features.payflow.model.PaymentMethod;
import com.tornerex.features.payflow.model.PaymentSummary;
import com.tornerex.features.registration.model.RegistrationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

import rx.Observable;

/**
 * Package-private, so callers outside com.tornerex.network need a public wrapper in
 * TornerexRestApi to reach a method added here.
 */
interface TornerexRestApiSecureService {
    /**
     * With encode=false the argument is pasted unencoded right after .json, so it carries its own
     * leading question mark: "?since=5" requests /slots/groups.json?since=5. The wrapper routes
     * null or empty values to the no-argument overload below instead.
     */
    @GET("/slots/groups.json{refreshParameters}")
    SlotsGroups getSlotsGroups(@Path(value = "refreshParameters", encode = false) String refreshParameters);

    @GET("/slots/groups.json")
    SlotsGroups getSlotsGroups();

    /**
     * Same path as the synchronous variants below; the request is made only when the Observable is
     * subscribed to.
     */
    @GET("/auctions/auctions_with_banners.json")
    Observable<AuctionsWithBanners> getAuctionGroups();

    /**
     * onboarding=true is fixed in the path string, so every call through this method carries it.
     */
    @GET("/auctions/auctions_with_banners.json?onboarding=true")
    AuctionsWithBanners getAuctionGroupsForFirsttimeUser();

    /**
     * getAuctionWithBannersGroups and getAuctions below build the identical request and parse it
     * to the same type.
     */
    @GET("/auctions/auctions_with_banners.json")
    AuctionsWithBanners getAuctionWithBannersGroups();

    @GET("/auctions/auctions_with_banners.json")
    AuctionsWithBanners getAuctions();

    /**
     * Two different catalog paths: groups.json is delivered as an Observable, and navigation.json
     * below is fetched synchronously; both parse to CatalogGroup lists.
     */
    @GET("/catalogs/groups.json")
    Observable<List<CatalogGroup>> getCatalogGroups();

    @GET("/catalogs/navigation.json")
    List<CatalogGroup> getNewCatalogGroups();

    /**
     * Kept as a raw JsonObject, so picking fields out of the assets response is left to the
     * caller.
     */
    @GET("/assets.json")
    JsonObject getAssets();

    @GET("/assets/options.json")
    List<SettingsSection> getAssetsOptions();

    /**
     * Callback form of the lot lookup below: same path and source query, but it returns
     * immediately and reports through callback. A null source leaves the query parameter off.
     */
    @GET("/lots/{lotId}.json")
    void getLot(@Path("lotId") String lotId, @Query("source") String source, Callback<Lot> callback);

    @GET("/lots/{lotId}.json")
    Lot getLot(@Path("lotId") String lotId, @Query("source") String source);

    /**
     * Each map entry becomes one query parameter; the response is a list of string-to-string maps,
     * one per suggestion.
     */
    @GET("/search/auto_complete.json")
    ArrayList<HashMap<String, String>> getSearchSuggestions(@QueryMap Map<String, String> params);

    /**
     * Text search by q and page number on the catalogs path; searchWithParameters below uses
     * /search.json with an arbitrary parameter map instead.
     */
    @GET("/catalogs/search.json")
    List<Lot> getSearchResult(@Query("q") String q, @Query("page") int page);

    @GET("/search.json")
    SearchResultV2 searchWithParameters(@QueryMap Map<String, String> params);

    @GET("/search.json")
    Observable<SearchResultV2> searchWithParametersFromRx(@QueryMap Map<String, String> params);

    /**
     * per_page=50 and with_total=1 are fixed in the path, so only page varies between calls;
     * results arrive through callback.
     */
    @GET("/alerts/paginate.json?per_page=50&with_total=1")
    void getAlerts(@Query("page") int page, Callback<AlertsContainer> callback);

    /**
     * The getAlerts overloads differ by argument count. This two-int form sends group and per_page
     * without page and parses grouped alerts; the three-int form below adds page and parses a flat
     * AlertList.
     */
    @GET("/alerts.json")
    GroupedAlertList getAlerts(@Query("group") int group, @Query("per_page") int per_page);

    @GET("/alerts.json")
    AlertList getAlerts(@Query("group") int group, @Query("page") int page, @Query("per_page") int per_page);

    @POST("/alerts.json")
    void postLotAlert(@QueryMap Map<String, String> params, @Body String requestJsonBody, Callback<CatalogAlert> callback);

    @POST("/alerts.json")
    CatalogAlert postLotAlert(@QueryMap Map<String, String> params, @Body String requestJsonBody);

    /**
     * The alert is addressed by lot id, not by an alert id; the server's CatalogAlert comes back
     * through callback or, in the overload below, as the return value.
     */
    @DELETE("/alerts/{lot_id}.json")
    void destroyLotAlert(@Path("lot_id") String lotId, Callback<CatalogAlert> callback);

    @DELETE("/alerts/{lot_id}.json")
    CatalogAlert destroyLotAlert(@Path("lot_id") String lotId);

    /**
     * request_cache=90 is a fixed query parameter sent on every call.
     */
    @GET("/catalogs.json?request_cache=90")
    void getCatalogs(Callback<List<CatalogListItem>> callback);

    @GET("/catalogs/{catalog_id}.json")
    void getCatalogDetail(@Path("catalog_id") String catalogId, @Query("page") int page, Callback<List<Lot>> callback);

    /**
     * Same catalog path as getCatalog below, but here as_hash is caller-chosen and the response
     * parses as a single Lot delivered through an Observable.
     */
    @GET("/catalogs/{catalog_id}.json")
    Observable<Lot> getCatalogGeneral(@Path("catalog_id") String catalogId, @Query("as_hash") boolean asHash, @Query("page") int page);

    @GET("/catalogs/{catalog_id}.json")
    Catalog getCatalog(@Path("catalog_id") String catalogId, @Query("as_hash") boolean asHash, @Query("page") int page);

    /**
     * encode=false inserts userId unencoded, so characters such as slashes pass into the path as
     * written.
     */
    @GET("/users/{user_id}.json")
    UserDetails getUserDetails(@Path(value = "user_id", encode = false) String userId);

    /**
     * Sent as a form body with recipient_id and body fields; the reply is kept as raw JSON.
     */
    @POST("/inbox_messages.json")
    @FormUrlEncoded
    void postInboxMessage(@Field("recipient_id") String recipientId, @Field("body") String message, Callback<JsonObject> callback);

    @GET("/auctions/{auctionId}.json")
    void getAuction(@Path("auctionId") String auctionId, Callback<Auction> callback);

    @GET("/auctions/{auction_id}/lots.json")
    List<Lot> getAuctionLots(@Path("auction_id") String id);

    /**
     * Calls /users/orders.json to get the user's orders.
     */
    @GET("/users/orders.json")
    Map<String, List<Lot>> getOrders(@Query("page") int page, @Query("per_page") int per_page);

    /**
     * Calls /search/popular.json to get popular searches.
     */
    @GET("/search/popular.json")
    HashMap<String, ArrayList<String>> getPopularSearches();

    /**
     * Calls /search/filters.json?free_form_brand=1 to get the search filters.
     */
    @GET("/search/filters.json?free_form_brand=1")
    SearchRefine getRefine();

    /**
     * The two postBid overloads share the path. This one omits the confirmed field, and the next
     * one also sends bid[confirmed] with the given int. Field names are sent exactly as written in
     * the annotations.
     */
    @POST("/bids.json")
    @FormUrlEncoded
    Bid postBid(@Field("bid[lot_id]") String lotId, @Field("bid[amount_local]") String amountLocal, @Field("bid[country") String countryCode);

    @POST("/bids.json")
    @FormUrlEncoded
    Bid postBid(@Field("bid[lot_id]") String lotId, @Field("bid[amount_local]") String amountLocal, @Field("bid[confirmed]") int confirmed, @Field("bid[country") String countryCode);

    /**
     * Mailing-address calls: POST returns the full list after adding, PUT returns the single
     * updated address, and DELETE delivers the resulting list through callback.
     */
    @GET("/mailing_addresses.json")
    List<MailingAddress> getMailingAddresses();

    @POST("/mailing_addresses.json")
    List<MailingAddress> postMailingAddress(@Body MailingAddress address);

    @PUT("/mailing_addresses/{id}.json")
    MailingAddress putMailingAddress(@Path("id") String id, @Body MailingAddress address);

    @DELETE("/mailing_addresses/{id}.json")
    void deleteMailingAddress(@Path("id") String id, Callback<List<MailingAddress>> callback);

    /**
     * encodeValues=false puts map values into the query unencoded, so values containing characters
     * such as & or spaces must already be percent-encoded by the caller; the same holds for
     * refreshInvoice below.
     */
    @GET("/lots/{lotId}/buy_now.json")
    Invoice refreshBuyNow(@Path("lotId") String lotId, @QueryMap(encodeValues = false) Map<String, String> params);

    @GET("/invoices/{invoiceId}/refresh_data.json")
    Invoice refreshInvoice(@Path("invoiceId") String invoiceId, @QueryMap(encodeValues = false) Map<String, String> params);

    @GET("/auctions/{auctionId}/upcoming_lots.json")
    void getUpcomingLotsForAuction(@Path("auctionId") String auctionId, Callback<List<Lot>> callback);

    @GET("/auctions/{auctionId}/upcoming_lots.json")
    List<Lot> getUpcomingLotsForAuction(@Path("auctionId") String auctionId);

    /**
     * Six methods in this interface post to /users/authenticate.json and differ only in the form
     * fields sent: user_secret here; email and password; code; access_token; access_token with
     * refresh_token; and access_token with a time zone.
     */
    @POST("/users/authenticate.json")
    @FormUrlEncoded
    User postReauthenticate(@Field("user_secret") String token);

    /**
     * Map of variant name to enabled flag, fetched when the Observable is subscribed to.
     */
    @GET("/variants.json")
    Observable<Map<String, Boolean>> getVariants();

    /**
     * The next three methods take a whole relative URL. With encode=false the value follows the
     * leading slash verbatim, so "slots/3/refresh.json?x=1" requests /slots/3/refresh.json?x=1 on
     * the API host.
     */
    @GET("/{refreshUrl}")
    JsonObject refreshSlot(@Path(value = "refreshUrl", encode = false) String refreshUrl);

    @POST("/{impressionUrl}")
    JsonObject createImpression(@Path(value = "impressionUrl", encode = false) String clickTrackingUrl);

    @GET("/{paginationUrl}")
    List<Slot> fetchPaginationUrl(@Path(value = "paginationUrl", encode = false) String paginationUrl);

    /**
     * This path has no .json suffix, unlike most here; context is added as a query parameter.
     */
    @GET("/similarities/{id}/related_products")
    RelatedProducts getRelatedProducts(@Path("id") String flatLotId, @Query("context") String context);

    /**
     * Sign-up sends six form fields, which the wrapper fills from a RegistrationInfo; Retrofit
     * leaves null arguments out of the form.
     */
    @POST("/users/sign_up.json")
    @FormUrlEncoded
    User postSigninWithEmail(@Field("user[name]") String username, @Field("user[email]") String email,
                             @Field("user[password]") String password, @Field("user[promo_code]") String promocode,
                             @Field("user[time_zone]") String timezone, @Field("user[country") String country);

    @POST("/users/authenticate.json")
    @FormUrlEncoded
    User postLoginWithEmail(@Field("email") String email, @Field("password") String password);

    @POST("/users/authenticate.json")
    @FormUrlEncoded
    User postLoginWithGoogleToken(@Field("code") String token, @Field("user[time_zone]") String timeZone);

    @POST("/users/authenticate.json")
    @FormUrlEncoded
    User postLoginWithToken(@Field("access_token") String token);

    @POST("/users/authenticate.json")
    @FormUrlEncoded
    User postLoginWithTokenRefresh(@Field("access_token") String token, @Field("refresh_token") String refreshToken);

    @POST("/users/authenticate.json")
    @FormUrlEncoded
    User postLoginWithFacebookToken(@Field("access_token") String token, @Field("user[time_zone]") String timeZone);

    /**
     * The reminder toggle answers with a string-to-integer map.
     */
    @POST("/auctions/{auction_id}/rsvp.json")
    HashMap<String, Integer> setAuctionReminderButton(@Path("auction_id") String id);

    /**
     * The lot id goes in the query, while the other three arguments become the form fields note,
     * variation_id and source, in that order.
     */
    @FormUrlEncoded
    @POST("/invoices/buy_now_paypal_url.json")
    HashMap<String, String> getBuyNowPaypalUrl(@Query("lot_id") String lotId, @Field("note") String amountToPay, @Field("variation_id") String slotId, @Field("source") String currencyCode);

    /**
     * Same field layout as the buy-now variant above, with the invoice id placed in the path
     * instead of the query.
     */
    @FormUrlEncoded
    @POST("/invoices/{invoice_id}/paypal_url.json")
    HashMap<String, String> getInvoicePaypalUrl(@Path("invoice_id") String invoiceId, @Field("note") String amountToPay, @Field("variation_id") String slotId, @Field("source") String currencyCode);

    /**
     * Starts buy-now for a lot; the currency code argument is sent as the source form field and
     * the server's Invoice is returned.
     */
    @FormUrlEncoded
    @POST("/lots/{lotId}/buy_now.json")
    Invoice postBuyNowStepOne(@Path("lotId") String lotId, @Field("source") String currencyCode);

    @GET("/users/{seller_id}/storefront.json")
    ArrayList<Lot> getMoreLotsFromSeller(@Path("seller_id") String sellerSlug);

    @GET("/reports/reasons.json")
    ArrayList<String> getReportReasons();

    /**
     * params go into the query string of this POST, not into a form body.
     */
    @POST("/reports.json")
    Map<String, Object> reportThisItem(@QueryMap Map<String, String> params);

    @GET("/badge_notifications.json")
    JsonElement getBadgeCount();

    /**
     * Without an argument no form field is sent; the overload below sends the identifier as a form
     * field.
     */
    @POST("/badge_notifications/clear.json")
    JsonElement postClearBadge();

    @FormUrlEncoded
    @POST("/badge_notifications/clear.json")
    JsonElement postClearBadge(@Field("identifier") String identifier);

    @GET("/payment_methods.json")
    List<PaymentMethod> getPaymentMethods();

    /**
     * Null arguments are left out of the query. upsellIds repeats upsell_ids once per element, so
     * [4, 9] gives upsell_ids=4&upsell_ids=9.
     */
    @GET("/payments/summary.json")
    PaymentSummary getPaymentsSummary(@Query("invoice_id") Long invoiceId, @Query("lot_id") Long lotId, @Query("upsell_ids") List<Long> upsellIds, @Query("mailing_address_id") Long mailingAddressId, @Query("expedited_shipping_id") Long expeditedShippingId);

    /**
     * Form fields receive arguments by annotation, not by parameter name: note goes in note, nonce
     * in token, variationId in expedited_shipping_id and promoCode in nonce. A caller must pass
     * values in this positional order, and null values are left out.
     */
    @FormUrlEncoded
    @POST("/payments/execute.json")
    CompletedPaymentSummary postExecutePayment(@Field("lot_id") Long lotId, @Field("invoice_id") Long invoiceId, @Field("note") String note, @Field("variation_id") Long auctionId, @Field("token") String nonce, @Field("mailing_address_id") Long mailingAddressId, @Field("expedited_shipping_id") Long variationId, @Field("upsell_ids") List<Long> upsellIds, @Field("nonce") String promoCode);

    @FormUrlEncoded
    @POST("/payment_methods.json")
    PaymentMethod postPaymentMethods(@Field("nonce") String nonce);

    /**
     * Deleting a stored payment method returns the remaining list.
     */
    @DELETE("/payment_methods/{token}.json")
    List<PaymentMethod> deletePaymentMethod(@Path("token") String token);

    @DELETE("/advance_bids/{lot_id}.json")
    Map<String, String> deleteAdvanceBid(@Path("lot_id") String lotId);

    @GET("/invoices.json")
    List<Invoice> getInvoices();

    /**
     * /timezones, /users/validate_promo_code and /users/merge_accounts carry no .json suffix,
     * unlike the neighbouring paths.
     */
    @GET("/timezones")
    List<TimeZone> getTimezones();

    @POST("/users/validate_promo_code")
    @FormUrlEncoded
    PromoCode postPromoCode(@Field("code") String promoCode);

    /**
     * RegistrationInfo is serialized as a JSON body by the converter, unlike sign-up, which sends
     * form fields.
     */
    @POST("/users/update_profile.json")
    User updateProfile(@Body RegistrationInfo info);

    @POST("/users/reset_password.json")
    @FormUrlEncoded
    JsonElement resetPassword(@Field("email") String email);

    /**
     * The map is serialized as the JSON body; the wrapper builds {"email_accounts": [...]}.
     */
    @POST("/users/merge_accounts")
    SupportCase mergeAccounts(@Body Map<String, String[]> emailAccounts);

    /**
     * The body maps a key to impression lists; the wrapper uses the single key impressions.
     */
    @POST("/impressions/bulk_create.json")
    JsonElement postImpressions(@Body Map<String, List<ImpressionObject>> impressions);
}
