/*
 * Gives the rest of the app one entry point to the backend. initialize(context) must run first: it
 * builds a single OkHttp client with timeouts and a disk cache, then two Retrofit adapters. The
 * health adapter points at a fixed host and sends no extra headers. The secure adapter points at
 * the API host and adds headers to every request through an interceptor. The public methods
 * forward to the secure service, some of them adapting arguments first (choosing an overload,
 * turning unset ids into null, wrapping bodies in maps) or reshaping the response. Only the first
 * group of wrappers checks for initialization, and logEndpoints lists both interfaces' routes by
 * reading their annotations.
 */
package com.tornerex.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.tornerex.Config;
import com.tornerex.api.NetworkUtils;
import com.tornerex.assets.AssetManager;
import com.tornerex.impressions.ImpressionObject;
import com.tornerex.model.alert.AlertList;
import com.tornerex.model.alert.GroupedAlertList;
import com.tornerex.model.catalog.Catalog;
import com.tornerex.model.slot.Slot;
import com.tornerex.model.slot.Slots;
import com.tornerex.model.slot.SlotsGroups;
import com.tornerex.models.Auction;
import com.tornerex.models.Bid;
import com.tornerex.models.CatalogAlert;
import com.tornerex.models.CatalogGroup;
import com.tornerex.models.Lot;
import com.tornerex.models.PromoCode;
import com.tornerex.models.RelatedProducts;
import com.tornerex.models.SearchResultV2;
import com.tornerex.models.SettingsSection;
import com.tornerex.models.SupportCase;
import com.tornerex.models.TimeZone;
import com.tornerex.models.User;
import com.tornerex.models.UserDetails;
import com.tornerex.features.payflow.model.CompletedPaymentSummary;
import com.tornerex.features.payflow.model.Invoice;
import com.tornerex.features.payflow.model.MailingAddress;
import com.tornerex.features.payflow.model.PaymentInputDetails;
import com.tornerex.features.payflow.model.PaymentMethod;
import com.tornerex.features.payflow.model.PaymentSummary;
import com.tornerex.features.registration.model.RegistrationInfo;
import com.tornerex.utils.GsonUtil;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.Logger;
import com.velsarex.VelsaRexSDK.TPOkHttpClient;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.Observable;

/**
 * Process-wide singleton that holds one OkHttp client shared by two Retrofit adapters. Every call
 * except the health check goes through secureService, which exists only after initialize has run.
 */
public class TornerexRestApi {
    /**
     * Evaluated once when the class loads, as is the log level derived from it.
     */
    private static final boolean debugEnabled = Config.isDebug();
    /**
     * FULL makes Retrofit log every request and response, including headers and bodies; NONE logs
     * nothing.
     */
    private static final RestAdapter.LogLevel logLevel = debugEnabled ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE;
    /**
     * Created eagerly at class load; the private constructor leaves the three fields below null
     * until initialize runs.
     */
    public static final TornerexRestApi instance = new TornerexRestApi();

    /**
     * Both services are set in the same initialize branch and never reassigned, since a second
     * initialize only logs.
     */
    private TornerexHealthService healthService;
    private TornerexRestApiSecureService secureService;
    /**
     * Shared by both adapters, so the health call uses the same timeouts and disk cache as the API
     * calls.
     */
    private OkClient client;

    /**
     * Runs on every secureService request and asks NetworkUtils for headers for the login state at
     * that moment. Logging in or out therefore changes the next request's headers without
     * rebuilding the adapter.
     */
    private final RequestInterceptor requestInterceptor = request -> {
        for (Map.Entry<String, String> entry : NetworkUtils.getRequestHeaders(LoggedInUtils.isLoggedIn()).entrySet()) {
            // Entries with a null key or value are skipped rather than added.
            if (entry.getKey() != null && entry.getValue() != null) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
    };

    private TornerexRestApi() {
    }

    public void initialize(final Context context) {

        // Builds only when both services are null; a repeat call keeps the existing client and
        // services untouched.
        if (healthService == null && secureService == null) {
            createClient(context);

            GsonConverter converter = GsonUtil.getGsonConverter();

            // No interceptor and no explicit converter are set, so health requests carry none of
            // the NetworkUtils headers and go to a fixed host rather than one from Hosts.
            healthService = new RestAdapter.Builder()
                    .setClient(client)
                    .setEndpoint("https://shop.example")
                    .setLogLevel(logLevel)
                    .build()
                    .create(TornerexHealthService.class);

            // Hosts.getApiV1Url is read only here, so a later change of API host is not picked up;
            // a repeat initialize does not rebuild this adapter.
            secureService = new RestAdapter.Builder()
                    .setClient(client)
                    .setEndpoint(Hosts.getApiV1Url())
                    .setRequestInterceptor(requestInterceptor)
                    .setLogLevel(logLevel)
                    .setConverter(converter)
                    .build()
                    .create(TornerexRestApiSecureService.class);
        } else {
            Logger.d("Something is wrong - reinitializing the Rest api");
        }
    }

    /**
     * Stores its result in the client field, which both adapters in initialize read, so it must
     * run before either is built.
     */
    private void createClient(Context context) {
        final OkHttpClient httpClient;
        // The VelsaRex variant swaps in its OkHttpClient subclass. Every setting below applies to
        // whichever client is chosen.
        if (AssetManager.getInstance().getVariants().isVelsaRex()) {
            httpClient = new TPOkHttpClient();
        } else {
            httpClient = new OkHttpClient();
        }

        // debug/staging allow up to 50 seconds for timeout, production uses 10 seconds (30 for reads)
        if (Config.isDebugOrStage()) {
            httpClient.setConnectTimeout(50, TimeUnit.SECONDS);
            httpClient.setWriteTimeout(50, TimeUnit.SECONDS);
            httpClient.setReadTimeout(50, TimeUnit.SECONDS);
        } else {
            httpClient.setConnectTimeout(10, TimeUnit.SECONDS);
            httpClient.setWriteTimeout(10, TimeUnit.SECONDS);
            httpClient.setReadTimeout(30, TimeUnit.SECONDS);
        }
        // The cache sits in a HttpCache subfolder of the app's cache directory.
        File httpCacheDirectory = new File(context.getCacheDir().getAbsolutePath(), "HttpCache");
        // The product is computed in int before widening to long: 50 * 1024 * 1024 = 52,428,800
        // bytes, inside int range. A factor of 2048 in place of 50 would overflow before the
        // assignment.
        long cacheSize = 50 * 1024 * 1024; // 50 MB
        Cache cache = new Cache(httpCacheDirectory, cacheSize);
        httpClient.setCache(cache);

        // Retrofit 1 talks to OkHttp through this OkClient wrapper.
        client = new OkClient(httpClient);
    }

    /* GET calls */
    public String getServerHealth() {
        // The check looks at secureService, not healthService; both are assigned together in
        // initialize, so it covers this call too.
        requireInitialized();
        return healthService.getServerHealth();
    }

    public List<SettingsSection> getAssetsOptions() {
        requireInitialized();
        return secureService.getAssetsOptions();
    }

    /**
     * Asynchronous: returns at once and reports through callback.
     */
    public void getAuction(String auctionId, final Callback<Auction> callback) {
        requireInitialized();
        secureService.getAuction(auctionId, callback);
    }

    public void getUpcomingLotsForAuction(@Path("auctionId") String auctionId, final Callback<List<Lot>> callback) {
        requireInitialized();
        secureService.getUpcomingLotsForAuction(auctionId, callback);
    }

    public List<Lot> getUpcomingLotsForAuction(@Path("auctionId") String auctionId) {
        requireInitialized();
        return secureService.getUpcomingLotsForAuction(auctionId);
    }

    public Observable<List<CatalogGroup>> getCatalogGroups() {
        requireInitialized();
        return secureService.getCatalogGroups();
    }

    public List<CatalogGroup> getNewCatalogGroups() {
        requireInitialized();
        return secureService.getNewCatalogGroups();
    }

    public void getCatalogDetail(String catalogId, int page, Callback<List<Lot>> callback) {
        requireInitialized();
        secureService.getCatalogDetail(catalogId, page, callback);
    }

    public void getLot(String lotId, String source, Callback<Lot> callback) {
        requireInitialized();
        secureService.getLot(lotId, source, callback);
    }

    public Lot getLot(String lotId, String source) {
        requireInitialized();
        return secureService.getLot(lotId, source);
    }

    /**
     * From here on the wrappers skip requireInitialized. initialize must already have run, or
     * secureService is null and the call throws NullPointerException.
     */
    public void postLotAlert(Map<String, String> params, Callback<CatalogAlert> callback) {
        // Sends an empty request body
        secureService.postLotAlert(params, "", callback);
    }

    public void destroyLotAlert(String lotId, Callback<CatalogAlert> callback) {
        secureService.destroyLotAlert(lotId, callback);
    }

    public CatalogAlert postLotAlert(Map<String, String> params) {
        // Sends an empty request body
        return secureService.postLotAlert(params, "");
    }

    public CatalogAlert destroyLotAlert(String lotId) {
        return secureService.destroyLotAlert(lotId);
    }

    public Map<String, List<Lot>> getOrders(int page, int perPage) {
        return secureService.getOrders(page, perPage);
    }

    public ArrayList<HashMap<String, String>> getSearchSuggestions(Map<String, String> params) {
        return secureService.getSearchSuggestions(params);
    }

    public HashMap<String, ArrayList<String>> getPopularSearches() {
        return secureService.getPopularSearches();
    }

    public List<MailingAddress> getMailingAddresses() {
        return secureService.getMailingAddresses();
    }

    public List<MailingAddress> postMailingAddress(MailingAddress address) {
        return secureService.postMailingAddress(address);
    }

    /**
     * The path id comes from the address itself, so id 42 targets /mailing_addresses/42.json, and
     * the same object is sent as the body.
     */
    public MailingAddress putMailingAddress(MailingAddress address) {
        return secureService.putMailingAddress(String.valueOf(address.getId()), address);
    }

    public void deleteMailingAddress(MailingAddress address, Callback<List<MailingAddress>> callback) {
        secureService.deleteMailingAddress(String.valueOf(address.getId()), callback);
    }

    public RelatedProducts getRelatedProducts(String flatLotId, String context) {
        return secureService.getRelatedProducts(flatLotId, context);

    }

    /* POST calls */
    public User postReauthenticate(String token) {
        return secureService.postReauthenticate(token);

    }

    public User postLoginWithEmail(String email, String password) {
        return secureService.postLoginWithEmail(email, password);

    }

    /**
     * Unpacks the RegistrationInfo into the six form fields in the interface's argument order.
     */
    public User postSigninWithEmail(RegistrationInfo info) {
        return secureService.postSigninWithEmail(
                info.getName(),
                info.getEmail(),
                info.getPassword(),
                info.getPromoCode(),
                info.getTimeZone(),
                info.getCountry());
    }

    public User postLoginWithGoogleToken(String token, String timeZone) {
        return secureService.postLoginWithGoogleToken(token, timeZone);

    }

    public User postLoginWithFacebookToken(String token, String timeZone) {
        return secureService.postLoginWithFacebookToken(token, timeZone);

    }

    /* Overriding default refresh with query parameters */
    public SlotsGroups getSlotsGroups(String refreshParameters) {
        // TextUtils.isEmpty treats null and "" alike, so both take the plain path, and the
        // unencoded-path overload never receives an empty value.
        if (TextUtils.isEmpty(refreshParameters)) {
            return secureService.getSlotsGroups();
        } else {
            return secureService.getSlotsGroups(refreshParameters);
        }
    }

    public Bid postBid(String lotId, String amountPlaced, boolean confirm, String currencyCode) {
        // true sends bid[confirmed]=1; false uses the overload that has no confirmed field at all.
        if (confirm) {
            return secureService.postBid(lotId, amountPlaced, 1, currencyCode);
        } else {
            return secureService.postBid(lotId, amountPlaced, currencyCode);
        }
    }

    public Invoice postBuyNowStepOne(String lotId, String currencyCode) {
        return secureService.postBuyNowStepOne(lotId, currencyCode);
    }

    public Slot refreshSlot(String refreshUrl) {
        // The response must be an object with a slot member, which is serialized back to text and
        // parsed as Slot. If the member is missing, get returns null and the toString call throws
        // NullPointerException.
        JsonObject slotJson = secureService.refreshSlot(refreshUrl);
        return GsonUtil.fromJson(slotJson.get("slot").toString(), Slot.class);
    }

    public void createImpression(String clickTrackingUrl) {
        // The response is discarded, but the call still blocks until the request completes.
        secureService.createImpression(clickTrackingUrl);
    }

    public Slots fetchPaginationSlots(String paginationUrl) {
        // Wraps the returned list in Slots.
        List<Slot> slots = secureService.fetchPaginationUrl(paginationUrl);
        return new Slots(slots);
    }

    public UserDetails getUserDetails(String userId) {
        return secureService.getUserDetails(userId);
    }

    public SearchResultV2 searchWithParameters(Map<String, String> params) {
        return secureService.searchWithParameters(params);
    }

    public Observable<SearchResultV2> searchWithParametersFromRx(Map<String, String> params) {
        return secureService.searchWithParametersFromRx(params);
    }

    public HashMap<String, Integer> setAuctionReminderButton(String auctionId) {
        return secureService.setAuctionReminderButton(auctionId);
    }

    /**
     * amountInCents travels in the note form field, following the interface's annotations.
     */
    public HashMap<String, String> getBuyNowPaypalUrl(String lotId, String amountInCents, String slotId, String currencyCode) {
        return secureService.getBuyNowPaypalUrl(lotId, amountInCents, slotId, currencyCode);
    }

    public HashMap<String, String> getInvoicePaypalUrl(String invoiceId, String amountInCents, String slotId, String currencyCode) {
        return secureService.getInvoicePaypalUrl(invoiceId, amountInCents, slotId, currencyCode);
    }

    public JsonObject getAssets(){
       return secureService.getAssets();
    }

    public ArrayList<String> getReportReasons() { return secureService.getReportReasons(); }

    public Map<String, Object> reportThisItem(Map<String, String> params) { return secureService.reportThisItem(params); }

    public ArrayList<Lot> getMoreLotsFromSeller(String sellerSlug) {
        return secureService.getMoreLotsFromSeller(sellerSlug);
    }

    public void postClearBadge(String identifier) {
        // A null or empty identifier sends the overload without any form field; either way the
        // response is discarded.
        if (!TextUtils.isEmpty(identifier)) {
            secureService.postClearBadge(identifier);
        } else {
            secureService.postClearBadge();
        }
    }

    public PaymentSummary getPaymentsSummary(Long invoiceId, Long lotId, PaymentInputDetails details) {
        // Without details only the invoice and lot ids are sent, and Retrofit leaves out any that
        // are null.
        if (details == null) {
            return secureService.getPaymentsSummary(invoiceId, lotId, null, null, null);
        } else {
            // -1 marks an unset address or shipping variation and becomes null, which drops that
            // parameter. For example, addressId -1 with variationId 5 sends
            // expedited_shipping_id=5 and no mailing_address_id.
            return secureService.getPaymentsSummary(invoiceId, lotId, details.getUpsellIds(), details.getAddressId() == -1 ? null : details.getAddressId(), details.getVariationId() == -1 ? null : details.getVariationId());
        }
    }

    public PaymentMethod postPaymentMethods(String nonce) {
        return secureService.postPaymentMethods(nonce);
    }

    public CompletedPaymentSummary postExecutePayment(PaymentInputDetails paymentInputDetails) {
        // The <= 0 tests below unbox these Long ids, so none of the four compared ids may be null.
        Long lotId = paymentInputDetails.getLotId();
        String promoCode = paymentInputDetails.getPromoCode();
        Long invoiceId = paymentInputDetails.getInvoiceId();
        Long auctionId = paymentInputDetails.getAuctionId();
        Long shippingAddressId = paymentInputDetails.getAddressId();
        Long expeditedShippingId = paymentInputDetails.getVariationId();
        String nonce;

        // The payment token is only sent when there is no promo code
        if (TextUtils.isEmpty(promoCode)) {
            nonce = paymentInputDetails.getPaymentToken();
        } else {
            nonce = null;
        }

        // Ids of 0 or below become null and drop out of the form: lotId 0 with invoiceId 12 sends
        // invoice_id=12 and no lot_id. The payment id, nonce and promo code land in the note,
        // token and nonce fields, following the interface's annotations.
        return secureService.postExecutePayment(lotId <= 0 ? null : lotId,
                invoiceId <= 0 ? null : invoiceId,
                paymentInputDetails.getPaymentId(),
                auctionId <= 0 ? null : auctionId,
                nonce,
                shippingAddressId <= 0 ? null : shippingAddressId,
                expeditedShippingId <= 0 ? null : expeditedShippingId,
                paymentInputDetails.getUpsellIds(),
                promoCode);
    }

    public JsonElement getBadgeCount() {
        return secureService.getBadgeCount();
    }

    public List<Invoice> getInvoices() {
        return secureService.getInvoices();
    }

    public GroupedAlertList getGroupedAlerts(int group, int perPage) {
        // The two-int interface overload returns grouped alerts and sends no page parameter.
        return secureService.getAlerts(group, perPage);
    }

    public AlertList getAlerts(int group, int page, int perPage) {
        return secureService.getAlerts(group, page, perPage);
    }

    public Catalog getCatalog(String id, int page) {
        // as_hash is always true for this wrapper.
        return secureService.getCatalog(id, true, page);
    }

    public List<Lot> getAuctionLots(String id) {
        return secureService.getAuctionLots(id);
    }

    public JsonElement postImpressions(List<ImpressionObject> impressions) {
        // Wraps the request body in an outer {"impressions": [...]} hash
        Map<String, List<ImpressionObject>> body = new HashMap<>();
        body.put("impressions", impressions);
        return secureService.postImpressions(body);
    }

    public List<TimeZone> getTimezones() {
        return secureService.getTimezones();
    }

    public PromoCode postPromoCode(String promoCode) {
        return secureService.postPromoCode(promoCode);
    }

    public User updateProfile(RegistrationInfo info) {
        return secureService.updateProfile(info);
    }

    public Invoice refreshBuyNow(String lotId, Map<String, String> params) {
        return secureService.refreshBuyNow(lotId, params);
    }

    public Invoice refreshInvoice(String invoiceId, Map<String, String> params) {
        return secureService.refreshInvoice(invoiceId, params);
    }

    public JsonElement resetPassword(String email) {
        return secureService.resetPassword(email);
    }

    public SupportCase mergeAccounts(String[] emailAccounts) {
        Map<String, String[]> emailAccountParams = new HashMap<String, String[]>();
        // The converter turns this map into the JSON body {"email_accounts": [...]}.
        emailAccountParams.put("email_accounts", emailAccounts);
        return secureService.mergeAccounts(emailAccountParams);
    }

    /**
     * Throws when initialize has not yet built secureService.
     */
    private void requireInitialized() {
        // Automation builds skip this check
        if (secureService == null && !Config.isAutomationFlavor()) {
            throw new RuntimeException("you must call initialize(final Context applicationContext) before using the rest api methods");
        }
    }

    /** Logs the available endpoints. */
    public static void logEndpoints() {
        // Writes to Logcat under the tag ENDPOINTS whatever the debug setting is.
        Log.d("ENDPOINTS", "Available endpoints");

        // The "https" line heads the secure service's section.
        Log.d("ENDPOINTS", "https");
        // getMethods returns methods in no particular order, so the endpoint lines may appear in
        // any order.
        for (Method method : TornerexRestApiSecureService.class.getMethods()) {
            logEndpoint(method);
        }

        Log.d("ENDPOINTS", "health");
        for (Method method : TornerexHealthService.class.getMethods()) {
            logEndpoint(method);
        }
    }

    private static final void logEndpoint(Method method) {
        // Checks GET, then POST, PUT and DELETE, and logs only the first annotation found; a
        // method with none of them logs nothing. The verb and path are joined without a space, as
        // in GET/assets.json.
        GET getAnnotation = method.getAnnotation(GET.class);
        if (getAnnotation != null) {
            Log.d("ENDPOINTS", "GET" + getAnnotation.value());
        } else {
            POST postAnnotation = method.getAnnotation(POST.class);
            if (postAnnotation != null) {
                Log.d("ENDPOINTS", "POST" + postAnnotation.value());
            } else {
                PUT putAnnotation = method.getAnnotation(PUT.class);
                if (putAnnotation != null) {
                    Log.d("ENDPOINTS", "PUT" + putAnnotation.value());
                } else {
                    DELETE deleteAnnotation = method.getAnnotation(DELETE.class);
                    if (deleteAnnotation != null) {
                        Log.d("ENDPOINTS", "DELETE" + deleteAnnotation.value());
                    }
                }
            }
        }
    }
}
