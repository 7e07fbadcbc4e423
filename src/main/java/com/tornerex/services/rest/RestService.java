package com.tornerex.services.rest;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.appboy.Appboy;
import com.google.gson.JsonArray;
import com.tornerex.analytics.THInsightsManager;
import com.tornerex.api.TornerexAPI;
import com.tornerex.api.repository.PaymentRepository;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.preference.NagPreference;
import com.tornerex.features.catalogs.search.SearchParameterManager;
import com.tornerex.features.payflow.InvoiceCache;
import com.tornerex.features.payflow.model.CompletedPaymentSummary;
import com.tornerex.features.payflow.model.MailingAddress;
import com.tornerex.features.payflow.model.MaskedWalletMailingAddress;
import com.tornerex.features.payflow.model.PaymentInputDetails;
import com.tornerex.features.payflow.model.PaymentMethod;
import com.tornerex.features.payflow.model.PaymentSummary;
import com.tornerex.features.registration.model.RegistrationInfo;
import com.tornerex.features.user.event.OnCountryChange;
import com.tornerex.managers.AssetManager;
import com.tornerex.models.catalogs.Catalog;
import com.tornerex.models.catalogs.CatalogGroup;
import com.tornerex.models.lots.Lot;
import com.tornerex.models.lots.RelatedProducts;
import com.tornerex.models.lots.ReportReasons;
import com.tornerex.models.reminders.AlertList;
import com.tornerex.models.reminders.GroupedAlertList;
import com.tornerex.models.search.SearchPopularTerms;
import com.tornerex.models.search.SearchResultV2;
import com.tornerex.models.settings.SettingSectionsContainer;
import com.tornerex.models.slots.Bid;
import com.tornerex.models.slots.BidConfirmation;
import com.tornerex.models.slots.PushModal;
import com.tornerex.models.slots.SlotFilter;
import com.tornerex.domain.model.user.User;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.services.ParallelIntentService;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.RetrofitUtils;
import com.usebutton.merchant.ButtonMerchant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import retrofit.RetrofitError;
import timber.log.Timber;

/**
 * Service for performing various REST requests that are NOT lot updates.
 */
public class RestService extends ParallelIntentService {
  /**
   * Registered in onCreate and unregistered in onDestroy. It must be non-null by the time
   * onDestroy runs.
   */
  private RestServiceReciever receiver;

  @Override
  public void onCreate() {
    super.onCreate();
    receiver = new RestServiceReciever();
    // This registration listens for the same action that broadcastResult sends, and it lives as
    // long as the service.
    registerReceiver(receiver, new IntentFilter(RestServiceReciever.ACTION));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // This undoes the registration made in onCreate. Skipping it would leak the receiver when the
    // service is destroyed.
    unregisterReceiver(receiver);
  }

  @Override
  protected synchronized void onHandleIntent(Intent intent) {
    if (intent == null) {
      return;
    }
    UUID uuid;
    // The extra must be a well-formed UUID string. UUID.fromString throws IllegalArgumentException
    // for anything else.
    if (!TextUtils.isEmpty(intent.getStringExtra("uuid"))) {
      uuid = UUID.fromString(intent.getStringExtra("uuid"));
    } else {
      // Results from this request still carry a uuid, but no caller can match it to anything it
      // sent.
      uuid = UUID.randomUUID();
      Timber.d("Received an empty uuid for %s action assigning a random one", intent.getAction());
    }
    String action = intent.getAction();
    // The bundle may be null. Only post_re_auth, post_bid, post_lot_alert and
    // post_lot_alert_destroy check for that. Every other case that reads the bundle needs it to be
    // present.
    Bundle bundle = intent.getBundleExtra("values");
    try {
      // A switch on a String throws NullPointerException for a null action, so every intent must
      // carry an action.
      switch (action) {
        case "get_assets_options_drawer":
          loadSettingSections(uuid);
          break;
        case "get_assets_options":
          loadAssetsOptions(uuid);
          break;
        case "get_assets":
          loadAssets(uuid);
          break;
        case "get_search_results_v2":
          loadSearchResults((HashMap<String, String>) bundle.getSerializable("search_params"));
          break;
        case "get_related_products":
          loadRelatedProducts(bundle.getLong("lot_id"), bundle.getString("context"));
          break;
        case "get_popular_searches":
          loadPopularSearches();
          break;
        case "get_search_suggestions":
          loadSearchSuggestions((HashMap<String, String>) bundle.getSerializable("suggestion_params"));
          break;
        case "get_report_reasons":
          loadReportReasons(uuid);
          break;
        case "post_report_this_item":
          postReportItem(uuid, (HashMap<String, String>) bundle.getSerializable("report_params"));
          break;
        case "get_more_lots_from_seller":
          loadLotsFromSeller(uuid, bundle.getString("seller_id"));
          break;
        case "get_grouped_alerts":
          loadGroupedAlerts(uuid, bundle.getInt("group"), bundle.getInt("per_page"));
          break;
        case "get_alerts":
          loadAlerts(uuid, bundle.getInt("group"), bundle.getInt("page"), bundle.getInt("per_page"));
          break;
        case "get_catalog":
          loadCatalog(bundle.getString("catalog_id"), bundle.getInt("page"));
          break;
        case "get_time_zones":
          loadTimeZones(uuid);
          break;
        case "post_update_profile":
          updateProfile(uuid, (RegistrationInfo) bundle.getParcelable("registration_info"));
          break;
        case "post_re_auth":
          if (bundle != null) {
            reauthenticate(uuid, bundle.getString("secret"));
          } else {
            AnalyticsUtil.logException(new RuntimeException("Reauth requires a bundle"));
          }
          break;
        case "post_sign_in_email":
        case "post_sign_up_email":
        case "post_sign_in_google":
        case "post_sign_in_facebook":
          changeUser(RetrofitUtils.execute(olderSignIn(action, bundle)), false);
          broadcastResult(action, true, uuid.toString(), null);
          break;
        case "post_reset_password":
          postResetPassword(uuid, bundle.getString("email"));
          break;
        case "post_confirm_email":
          RetrofitUtils.execute(TornerexAPI.getUserApiService().confirmEmail(bundle.getString("email")));
          broadcastResult(action, true, uuid.toString(), null);
          break;
        case "get_payment_methods":
          loadPaymentMethods();
          break;
        case "delete_payment_method":
          deletePaymentMethod((PaymentMethod) bundle.getParcelable("payment_method"));
          break;
        case "get_payment_summary":
          // Bundle.getLong returns 0 for a missing key. Callers that want to omit an id must store
          // a negative value.
          Long lotId = bundle.getLong("lot_id");
          Long invoiceId = bundle.getLong("invoice_id");
          PaymentInputDetails paymentInputDetails = bundle.getParcelable("payment_input_details");
          loadPaymentSummary(uuid, invoiceId, lotId, paymentInputDetails);
          break;
        case "post_payment_methods":
          // With no nonce in the bundle, null is passed on.
          createPaymentMethod(bundle.getString("nonce", null));
          break;
        case "post_execute_payment":
          executePayment((PaymentInputDetails) bundle.getParcelable("payment_input_details"));
          break;
        case "get_mailing_address":
          loadMailingAddresses();
          break;
        case "masked_wallet_mailing_address":
          postMaskedWalletMailingAddress((MaskedWalletMailingAddress) bundle.getParcelable("mailing_address"));
          break;
        case "post_mailing_address":
          postMailingAddress((MailingAddress) bundle.getParcelable("mailing_address"));
          break;
        case "put_mailing_address":
          putMailingAddress((MailingAddress) bundle.getParcelable("mailing_address"));
          break;
        case "get_invoices":
          loadInvoices(uuid);
          break;
        case "get_filtered_slots":
          loadFilteredSlots(bundle.getBoolean("slots"), bundle.getParcelable("slot_filter"));
          break;
        case "get_push_modal":
          loadPushModal(bundle.getLong("push_id"), bundle.getString("push_type"));
          break;
        case "post_alert_short":
          postShortAlert(bundle.getLong("lot_id"), bundle.getLong("product_parent_id"));
          break;
        case "get_lot":
          // A String id is the older slots list's: its older Lot goes back to the handlers.
          if (bundle.get("lot_id") instanceof String) {
            try {
              broadcastResult(action, true, uuid.toString(), TornerexRestApi.instance.getLot(bundle.getString("lot_id"), bundle.getString("source")));
            } catch (RetrofitError e) {
              throw new ErrorResponse(e);
            }
            break;
          }
          loadLot(bundle.getLong("lot_id"), bundle.getString("source"));
          break;
        case "post_bid":
          if (bundle != null) {
            String amount = bundle.getString("amount");
            String bidLotId = bundle.getString("lot_id");
            String country = bundle.getString("country");
            // A missing "confirmed" key reads as false, which sends an unconfirmed bid.
            boolean confirmed = Boolean.valueOf(bundle.getBoolean("confirmed"));
            postBid(uuid, bidLotId, amount, confirmed, country);
          } else {
            AnalyticsUtil.logException(new RuntimeException("PostBid requires bundle"));
          }
          break;
        case "post_lot_alert":
          if (bundle != null) {
            postLotAlert(uuid, (HashMap<String, String>) bundle.getSerializable("alert_source_params"));
          } else {
            AnalyticsUtil.logException(new RuntimeException("postLotAlert requires bundle"));
          }
          break;
        case "post_lot_alert_destroy":
          if (bundle != null) {
            postLotAlertDestroy(uuid, bundle.getLong("lot_id"));
          } else {
            AnalyticsUtil.logException(new RuntimeException("postLotAlertDestroy requires bundle"));
          }
          break;
        case "post_buy_now":
          try {
            broadcastResult(action, true, uuid.toString(), TornerexRestApi.instance.postBuyNowStepOne(bundle.getString("lot_id"), bundle.getString("source")));
          } catch (RetrofitError e) {
            throw new ErrorResponse(e);
          }
          break;
        case "post_promo_code":
          try {
            broadcastResult(action, true, uuid.toString(), TornerexRestApi.instance.postPromoCode(bundle.getString("promo_code")));
          } catch (RetrofitError e) {
            throw new ErrorResponse(e);
          }
          break;
        case "post_clear_badge":
          try {
            TornerexRestApi.instance.postClearBadge(bundle.getString("identifier"));
            broadcastResult(action, true, uuid.toString(), null);
          } catch (RetrofitError e) {
            throw new ErrorResponse(e);
          }
          break;
        case "get_catalog_groups":
          loadCatalogGroups(uuid);
          break;
        case "get_slots_groups":
        case "post_impression":
        case "get_refresh_slot":
        case "get_fetch_pagination_url":
          try {
            broadcastResult(action, true, uuid.toString(), olderSlotsRequest(action, bundle));
          } catch (RetrofitError e) {
            throw new ErrorResponse(e);
          }
          break;
        default:
          THInsightsManager.INSTANCE.logMessage("Unknown action + %s" + action);
          break;
      }
    } catch (ErrorResponse e) {
      broadcastResult(action, false, uuid.toString(), e);
      // The error is also handed to the default EventBus, so subscribers that never listen for
      // broadcasts still see the failure.
      EventBus.getDefault().post(e);
      Timber.e(e);
    }
  }

  /**
   * Reauthenticate a user
   *
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void reauthenticate(UUID uuid, String accessToken) throws ErrorResponse {
    // Assets are not reloaded on reauth (loadAll false). If the request throws, the user is not
    // switched and no success is broadcast.
    changeUser(RetrofitUtils.execute(TornerexAPI.getUserApiService().postReauthenticate(accessToken)), false);
    broadcastResult("post_re_auth", true, uuid.toString(), null);
  }

  /**
   * Load settings sections
   *
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void loadSettingSections(UUID uuid) throws ErrorResponse {
    SettingSectionsContainer container = new SettingSectionsContainer(RetrofitUtils.execute(TornerexAPI.service.assetsOptions()));
    EventBus.getDefault().post(container);
  }

  /**
   * Fetch an asset options manifest
   *
   * @param uuid Request uuid for broadcast
   */
  private void loadAssetsOptions(UUID uuid) throws ErrorResponse {
    List assetOptions = RetrofitUtils.execute(TornerexAPI.service.assetsOptions());
    Bundle bundle = new Bundle();
    // putParcelableArrayList needs an ArrayList, so the raw List is copied. Every element must be
    // Parcelable.
    bundle.putParcelableArrayList("assets", new ArrayList<>(assetOptions));
    broadcastResult("get_assets_options", true, uuid.toString(), bundle);
  }

  /**
   * Load slots with the given filter and publish the result.
   *
   * @param retrieveSlots {@code true} if slots should be retrieved
   * @param currentFilter The active filter
   * @throws ErrorResponse if the request fails
   */
  private void loadFilteredSlots(boolean retrieveSlots, @Nullable SlotFilter currentFilter) throws ErrorResponse {
    EventBus.getDefault().post(RetrofitUtils.execute(TornerexAPI.service.getUniversalSlots(retrieveSlots, currentFilter == null ? null : currentFilter.getId(), null)));
  }

  /**
   * Configure insights with a user
   *
   * @param user    configure insights with this user
   * @param loadAll include a request for assets
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void changeUser(User user, boolean loadAll) throws ErrorResponse {
    // Change AppBoy user
    Appboy.getInstance(this.getApplicationContext()).changeUser(user.getId());
    // Load user to UserManager
    UserManager.storeUser(user, true);
    // Set Insights User
    THInsightsManager.INSTANCE.setUser(user.getId(), user.getName(), user.getEmail(), !TextUtils.isEmpty(user.getFirstLotPaidAt()));
    // The shown callers pass false, so this branch runs only for callers that ask for a full load.
    // Base assets are requested before overrides.
    if (loadAll) {
      AssetManager.saveAssets(RetrofitUtils.execute(TornerexAPI.service.getAssets()), true);
      AssetManager.saveAssets(RetrofitUtils.execute(TornerexAPI.service.getAssetOverrides()), true);
    }
  }

  /**
   * Load a lot by its ID
   *
   * @param lotId  find lot with this ID
   * @param source source of the lot detail request
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void loadLot(long lotId, String source) throws ErrorResponse {
    Lot lot = RetrofitUtils.execute(TornerexAPI.service.getLot(lotId, source));
    EventBus.getDefault().post(lot);
  }

  /**
   * Create a lot alert - notification for a future time
   *
   * @param uuid        request UUID
   * @param sourceParam represents the source from the lot detail
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void postLotAlert(UUID uuid, Map<String, String> sourceParam) throws ErrorResponse {

    // The response body is ignored. Success is known only because execute did not throw.
    RetrofitUtils.execute(TornerexAPI.service.postLotAlert(sourceParam));

    // This is reached only if execute did not throw, so the count rises only for alerts the server
    // accepted.
    NagPreference.INSTANCE.increaseReminderCount();
    broadcastResult("post_lot_alert", true, uuid.toString(), null);
  }

  private void postShortAlert(long productId, long productParentId) throws ErrorResponse {
    // The reminder count rises only after the request succeeds, as in postLotAlert.
    EventBus.getDefault().post(RetrofitUtils.execute(TornerexAPI.service.postAlertShort(productId, productParentId)));
    NagPreference.INSTANCE.increaseReminderCount();
  }

  /**
   * Destroy a lot alert
   *
   * @param uuid request UUID
   * @param id   id of the lot
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void postLotAlertDestroy(UUID uuid, long id) throws ErrorResponse {
    RetrofitUtils.execute(TornerexAPI.service.destroyLotAlert(id));
    broadcastResult("post_lot_alert_destroy", true, uuid.toString(), null);
  }

  /**
   * Post a bid, process the 'bid confirm' scenario, and do analytics things
   *
   * @param uuid        Request UUID
   * @param lotId       the id of the lot
   * @param amountCents bid amount
   * @param confirm     processing a bid confirm
   * @param country     country of the bid
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void postBid(UUID uuid, String lotId, String amountCents, boolean confirm, String country) throws ErrorResponse {
    // Make request for bid
    try {
      Bid bid = RetrofitUtils.execute(TornerexAPI.service.postBid(lotId, amountCents, confirm, country));
      // Send off bid analytics
      AnalyticsUtil.INSTANCE.logAchievementUnlock();
      // Broadcast the bid response
      broadcastResult("post_bid", true, uuid.toString(), bid);
    } catch (ErrorResponse e) {
      // An error with no confirm text is rethrown, and onHandleIntent reports it as an ordinary
      // failure. An error with confirm text becomes a BidConfirmation broadcast with success
      // false, so listeners must check the value type, not just the flag. The server marks
      // paragraph breaks with ",,", so "Are you sure?,,This bid is high" is shown as "Are you
      // sure?", a blank line, then "This bid is high".
      if (TextUtils.isEmpty(e.getErrorConfirm())) {
        throw e;
      } else {
        // Broadcast the bidConfirmation
        broadcastResult("post_bid", false, uuid.toString(), new BidConfirmation(e.getErrorConfirm().replace(",,", "\n\n"), lotId, amountCents));
      }
    }
  }

  /**
   * Perform search query and publish results
   *
   * @param params the search criteria the API will use
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void loadSearchResults(HashMap<String, String> params) throws ErrorResponse {
    // The request is sent only when updateParameters returns true. Otherwise nothing is fetched or
    // published for these params.
    if (SearchParameterManager.getInstance().updateParameters(params)) {
      SearchResultV2 response = RetrofitUtils.execute(TornerexAPI.service.searchWithParameters(params));
      // The result is stored before it is published, so subscribers reading SearchParameterManager
      // see the new result.
      SearchParameterManager.getInstance().setSearchResult(response);
      EventBus.getDefault().post(response);
    }
  }

  /**
   * Load the updated asset manifest and broadcast it
   *
   * @param uuid request uuid
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void loadAssets(UUID uuid) throws ErrorResponse {
    // The success broadcast carries no value. It only says the load call returned without
    // throwing.
    AssetManager.saveAssets(RetrofitUtils.execute(TornerexAPI.service.getAssets()), true);
    broadcastResult("get_assets", true, uuid.toString(), null);
  }

  /**
   * Fetch related products for a given lot ID
   *
   * @param lotId   related to this lot's ID
   * @param context the type of relation expected
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void loadRelatedProducts(long lotId, @NonNull String context) throws ErrorResponse {
    RelatedProducts products = RetrofitUtils.execute(TornerexAPI.service.getRelatedProducts(lotId, context));
    // The requested lotId is stamped on the result so the published object says which lot it
    // belongs to.
    products.setLotId(lotId);
    EventBus.getDefault().post(products);
  }

  /**
   * Load popular searches
   *
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void loadPopularSearches() throws ErrorResponse {
    SearchPopularTerms response = RetrofitUtils.execute(TornerexAPI.service.popularSearches());
    EventBus.getDefault().post(response);
  }

  /**
   * Load search suggestions
   *
   * @param params suggestions criteria
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void loadSearchSuggestions(Map<String, String> params) throws ErrorResponse {
    List response = RetrofitUtils.execute(TornerexAPI.service.getSearchSuggestions(params));
    EventBus.getDefault().post(response);
  }


  /**
   * Load report reasons
   *
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void loadReportReasons(UUID uuid) throws ErrorResponse {
    JsonArray reportReasons = RetrofitUtils.execute(TornerexAPI.service.reportReasons());
    ReportReasons response = new ReportReasons(reportReasons);
    EventBus.getDefault().post(response);
  }

  /**
   * Report a lot
   *
   * @param uuid   request uuid
   * @param params reason for reporting
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void postReportItem(UUID uuid, Map<String, String> params) throws ErrorResponse {
    RetrofitUtils.execute(TornerexAPI.service.reportThisItem(params));
    broadcastResult("post_report_this_item", true, uuid.toString(), null);
  }

  /**
   * Load more lots from a seller
   *
   * @param uuid     request uuid
   * @param sellerId look up lots by this seller's ID
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void loadLotsFromSeller(UUID uuid, String sellerId) throws ErrorResponse {
    List<Lot> response = RetrofitUtils.execute(TornerexAPI.service.getMoreLotsFromSeller(sellerId));
    EventBus.getDefault().post(response);
    // The list is handed to EventBus, and only a success flag goes out by broadcast, with no
    // value.
    broadcastResult("get_more_lots_from_seller", true, uuid.toString(), null);
  }

  /**
   * Load a user's grouped reminders
   *
   * @param group   groups to load
   * @param perPage number of items to load
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void loadGroupedAlerts(UUID uuid, int group, int perPage) throws ErrorResponse {
    GroupedAlertList response = RetrofitUtils.execute(TornerexAPI.service.getAlerts(group, perPage));
    EventBus.getDefault().postSticky(response);
    // The older reminders grid takes the list from its handlers.
    broadcastResult("get_grouped_alerts", true, uuid.toString(), response);
  }

  /**
   * Load a user's reminders paginated with specified number of results per page.
   *
   * @param group   specifies which group of reminders to load
   * @param page    specifies the page of results to get
   * @param perPage specifies the number of reminders you would like to receive per page
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void loadAlerts(UUID uuid, int group, int page, int perPage) throws ErrorResponse {
    AlertList response = RetrofitUtils.execute(TornerexAPI.service.getAlerts(group, page, perPage));
    EventBus.getDefault().postSticky(response);
    broadcastResult("get_alerts", true, uuid.toString(), response);
  }

  /**
   * Load a catalog.
   *
   * @param lastCatalogUrl catalog id
   * @param offset         page number
   */
  private void loadCatalog(String lastCatalogUrl, int offset) throws ErrorResponse {
    // Page size is fixed at 50, and the second argument is the page number taken from the bundle.
    List response = RetrofitUtils.execute(TornerexAPI.service.getCatalog(lastCatalogUrl, 50, offset));
    // The catalog id is kept with the items so subscribers can tell catalogs apart.
    EventBus.getDefault().post(new Catalog(lastCatalogUrl, response));
  }

  /**
   * Load TimeZones
   *
   * @param uuid request uuid
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void loadTimeZones(UUID uuid) throws ErrorResponse {
    Bundle bundle = new Bundle();

    List response = RetrofitUtils.execute(TornerexAPI.service.timezones());
    // Same reason as in loadAssetsOptions: the list is copied into an ArrayList, and its elements
    // must be Parcelable.
    bundle.putParcelableArrayList("time_zones", new ArrayList<>(response));
    broadcastResult("get_time_zones", true, uuid.toString(), bundle);
  }

  /**
   * Update a user's profile information - and other profile related things
   *
   * @param uuid             request uuid
   * @param registrationInfo info to post
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void updateProfile(UUID uuid, RegistrationInfo registrationInfo) throws ErrorResponse {
    User response = RetrofitUtils.execute(TornerexAPI.service.updateProfile(registrationInfo));
    // Reload assets if we change countries
    User user = UserManager.getCurrentUser();
    // Assets are reloaded only when a user was already stored and the country changed, compared
    // without case. No stored user means no reload.
    if (user != null && !user.getCountry().equalsIgnoreCase(response.getCountry())) {
      // This uses a fresh uuid, so its get_assets broadcast cannot be matched to this profile
      // request. It finishes before the profile broadcast below.
      loadAssets(UUID.randomUUID());
      EventBus.getDefault().postSticky(new OnCountryChange());
    }
    // Broadcast account info
    broadcastResult("post_update_profile", true, uuid.toString(), response);
  }

  /**
   * Kick off the process for re sending a reset password email
   *
   * @param uuid request uuid
   * @param email       email to send to
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void postResetPassword(UUID uuid, String email) throws ErrorResponse {
    RetrofitUtils.execute(TornerexAPI.getUserApiService().resetPassword(email));
    broadcastResult("post_reset_password", true, uuid.toString(), null);
  }

  /**
   * Load the payment methods currently linked to the user's account
   *
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void loadPaymentMethods() throws ErrorResponse {
    EventBus.getDefault().post(RetrofitUtils.execute(TornerexAPI.paymentApiService.paymentMethods()));
  }

  /**
   * Delete a payment method from the user's account
   *
   * @param method method to be removed
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void deletePaymentMethod(PaymentMethod method) throws ErrorResponse {
    EventBus.getDefault().post(RetrofitUtils.execute(TornerexAPI.paymentApiService.deletePaymentMethod(method.getToken())));
  }

  /**
   * Get a payment summary
   *
   * @param uuid                 request uuid
   * @param invoiceId            invoice id to pay for
   * @param lotId                lot id to pay for
   * @param paymentInputDetails  details sent to summary endpoint
   */
  private void loadPaymentSummary(@NonNull UUID uuid, long invoiceId, long lotId, @Nullable PaymentInputDetails paymentInputDetails) throws ErrorResponse {
    // A negative id means "not given" and is sent as null, while 0 is sent as a real id. For
    // example, invoiceId -1 and lotId 42 request the summary with (null, 42, details). A missing
    // bundle key reads as 0, not -1.
    Long invoice = invoiceId >= 0 ? invoiceId : null;
    Long lot = lotId >= 0 ? lotId : null;
    PaymentSummary response = RetrofitUtils.execute(new PaymentRepository(TornerexAPI.paymentApiService).getPaymentSummary(invoice, lot, paymentInputDetails));
    EventBus.getDefault().post(response);
    // The summary goes out both to EventBus and as a broadcast, so listeners on either path
    // receive it.
    broadcastResult("get_payment_summary", true, uuid.toString(), response);
  }

  /**
   * Post a payment method to the user's account details
   *
   * @param paymentMethodNonce payment method nonce
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void createPaymentMethod(@NonNull String paymentMethodNonce) throws ErrorResponse {
    PaymentMethod response = RetrofitUtils.execute(TornerexAPI.paymentApiService.postPaymentMethods(paymentMethodNonce));
    // Publish the result
    EventBus.getDefault().post(response);
  }

  /**
   * Execute a payment
   *
   * @param paymentInputDetails – detailed information about payment object being sent to the server
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void executePayment(@NonNull PaymentInputDetails paymentInputDetails) throws ErrorResponse {
    // The details' fields as the payment flow fills them: lot id, invoice id, note, variation id,
    // method token, address id, expedited shipping id, upsell ids, nonce, view source; ids of 0 or
    // less are left out.
    CompletedPaymentSummary summary = RetrofitUtils.execute(new PaymentRepository(TornerexAPI.paymentApiService).executePayment(
        paymentInputDetails.getInvoiceId() > 0 ? paymentInputDetails.getInvoiceId() : null,
        paymentInputDetails.getShippingId() > 0 ? paymentInputDetails.getShippingId() : null,
        paymentInputDetails.getNote(),
        paymentInputDetails.getDiscountId() > 0 ? paymentInputDetails.getDiscountId() : null,
        paymentInputDetails.getPaymentMethodId(),
        paymentInputDetails.getAddressId() > 0 ? paymentInputDetails.getAddressId() : null,
        paymentInputDetails.getExpeditedShippingId() > 0 ? paymentInputDetails.getExpeditedShippingId() : null,
        paymentInputDetails.getUpsellIds(), paymentInputDetails.getNonce(), paymentInputDetails.getViewSource(),
        ButtonMerchant.getAttributionToken(this)));
    // Send off payment analytics
    AnalyticsUtil.INSTANCE.logPurchase(summary.getAmountTotal(), summary.getCurrencyCode(), summary.getStandardProductId());
    // Broadcast payment result
    EventBus.getDefault().post(summary);
  }

  /**
   * Load a user's mailing addresses from their account
   *
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void loadMailingAddresses() throws ErrorResponse {
    List<MailingAddress> response = RetrofitUtils.execute(TornerexAPI.paymentApiService.mailingAddresses());
    EventBus.getDefault().post(response);
  }

  /**
   * Update a user's mailing address with a Google Wallet address
   * and broadcast the masked wallet mailing address
   *
   * @param maskedWalletMailingAddress masked wallet containing address updates
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void postMaskedWalletMailingAddress(@NonNull MaskedWalletMailingAddress maskedWalletMailingAddress) throws ErrorResponse {
    List<MailingAddress> newMailingAddresses = RetrofitUtils.execute(TornerexAPI.paymentApiService.postMailingAddress(maskedWalletMailingAddress.getAddress()));
    for (int i = 0; i < newMailingAddresses.size(); i++) {
      // The match depends on MailingAddress.equals. The returned copy is used because it may hold
      // server-side fields the posted address lacks.
      if (newMailingAddresses.get(i).equals(maskedWalletMailingAddress.getAddress())) {
        maskedWalletMailingAddress = new MaskedWalletMailingAddress(maskedWalletMailingAddress.getWallet(), newMailingAddresses.get(i));
        EventBus.getDefault().post(maskedWalletMailingAddress);
        return;
      }
    }
    // This runs only when no returned address equals the posted one, and it takes the last entry
    // instead. An empty list makes get(-1) throw IndexOutOfBoundsException.
    MailingAddress newMailingAddress = newMailingAddresses.get(newMailingAddresses.size() - 1);
    maskedWalletMailingAddress = new MaskedWalletMailingAddress(maskedWalletMailingAddress.getWallet(), newMailingAddress);
    EventBus.getDefault().post(maskedWalletMailingAddress);
  }

  /**
   * Post a mailing address and broadcast mailing address
   *
   * @param mailingAddress create this mailing address
   */
  private void postMailingAddress(@NonNull MailingAddress mailingAddress) throws ErrorResponse {
    List<MailingAddress> mailingAddresses = RetrofitUtils.execute(TornerexAPI.paymentApiService.postMailingAddress(mailingAddress));
    EventBus.getDefault().post(mailingAddresses);
  }

  /**
   * Update a mailing address and broadcast a mailing address
   *
   * @param mailingAddress with this information
   */
  private void putMailingAddress(@NonNull MailingAddress mailingAddress) throws ErrorResponse {
    MailingAddress actualMailingAddress = RetrofitUtils.execute(TornerexAPI.paymentApiService.putMailingAddress(mailingAddress.getId(), mailingAddress));
    EventBus.getDefault().post(actualMailingAddress);
  }

  /**
   * Load a list of invoices
   *
   * @param uuid request uuid
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void loadInvoices(UUID uuid) throws ErrorResponse {
    List response = RetrofitUtils.execute(TornerexAPI.service.invoices());
    InvoiceCache.getInstance().setInvoices(response);
    Bundle bundle = new Bundle();
    // Same copy as above. The cache is filled before the broadcast, so receivers reading
    // InvoiceCache see the new invoices.
    bundle.putParcelableArrayList("invoices", new ArrayList<>(response));
    broadcastResult("get_invoices", true, uuid.toString(), bundle);
  }

  /**
   * Get the details of the requested push modal
   *
   * @param pushId id of the push you're getting details on
   * @param name   name of the type of push modal you want
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void loadPushModal(long pushId, String name) throws ErrorResponse {
    PushModal response = RetrofitUtils.execute(TornerexAPI.service.getPushModal(pushId, name));
    EventBus.getDefault().postSticky(response);
  }

  /**
   * Common method for processing service results
   *
   * @param action  type of rest action performed
   * @param success whether the service request succeeded
   * @param uuid    uuid of the request
   * @param value   result value as a parcelable
   */
  /**
   * The older onboarding's sign-in and sign-up calls (email and password, email only, Google or
   * Facebook token).
   */
  private retrofit2.Call<User> olderSignIn(String action, Bundle bundle) {
    String timeZone = java.util.TimeZone.getDefault().getID();
    // Retrofit refuses a null @FieldMap: no flags is an empty map.
    java.util.Map<String, String> noFlags = java.util.Collections.emptyMap();
    switch (action) {
      case "post_sign_in_email":
        return TornerexAPI.getUserApiService().postLoginWithEmail(bundle.getString("email"), bundle.getString("password"), noFlags);
      case "post_sign_in_google":
        return TornerexAPI.getUserApiService().postLoginWithGoogleToken(bundle.getString("token"), timeZone, noFlags);
      case "post_sign_in_facebook":
        return TornerexAPI.getUserApiService().postLoginWithFacebookToken(bundle.getString("token"), timeZone, noFlags);
      default:
        RegistrationInfo info = bundle.getParcelable("registration_info");
        return TornerexAPI.getUserApiService().postSignUpWithEmail(info.getName(), info.getEmail(), info.getPassword(),
            timeZone, info.getCountry(), info.getSignUpParams() != null ? info.getSignUpParams() : noFlags);
    }
  }

  private void broadcastResult(String action, boolean success, String uuid, Parcelable value) {
    // Any exception while building or sending the broadcast is logged and swallowed. It never
    // reaches the caller or the catch in onHandleIntent.
    try {
      Intent result = new Intent();
      result.setAction(RestServiceReciever.ACTION);
      result.setPackage(getPackageName());
      result.putExtra("action", action);
      result.putExtra("uuid", uuid);
      result.putExtra("success", success);
      // The result goes under the "values" key, the same key this service reads request inputs
      // from. A null value is allowed.
      result.putExtra("values", value);
      sendBroadcast(result);
    } catch (Exception e) {
      THInsightsManager.INSTANCE.logException("Error executing " + action, null, e);
    }
  }

  /**
   * The catalog groups, for the older catalog list.
   *
   * @throws ErrorResponse calling broadcastResult, instead of immediately sending
   */
  private void loadCatalogGroups(UUID uuid) throws ErrorResponse {
    List<CatalogGroup> groups = RetrofitUtils.execute(TornerexAPI.service.getCatalogsNavigation());
    Bundle bundle = new Bundle();
    bundle.putParcelableArrayList("catalog_groups", new ArrayList<>(groups));
    broadcastResult("get_catalog_groups", true, uuid.toString(), bundle);
  }

  /**
   * The older slots list's requests, through the older client.
   */
  private Parcelable olderSlotsRequest(String action, Bundle bundle) {
    switch (action) {
      case "get_slots_groups":
        return TornerexRestApi.instance.getSlotsGroups(bundle.getString("refresh_parameters"));
      case "post_impression":
        TornerexRestApi.instance.createImpression(bundle.getString("impression_url"));
        return null;
      case "get_refresh_slot":
        return TornerexRestApi.instance.refreshSlot(bundle.getString("refresh_url"));
      default:
        return TornerexRestApi.instance.fetchPaginationSlots(bundle.getString("pagination_url"));
    }
  }
}
