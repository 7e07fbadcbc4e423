package com.tornerex.services.rest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.payflow.model.MailingAddress;
import com.tornerex.features.payflow.model.MaskedWalletMailingAddress;
import com.tornerex.features.payflow.model.PaymentInputDetails;
import com.tornerex.features.payflow.model.PaymentMethod;
import com.tornerex.features.registration.model.RegistrationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Starts RestService's actions and hands their results back. Each request returns the UUID its
 * result will carry; results reach every registered handler, so handlers match the UUID or the
 * action. Handlers are kept for the whole process, because RestServiceReciever builds a new
 * manager for each result.
 */
public class RestServiceManager {

    public interface ServiceResponseHandler {
        // The older screens implement these under their own names: each name forwards to the next,
        // so a handler gets the call under whichever name it overrides.
        default void onServiceResponseSuccess(UUID requestId, String action, Parcelable response) { onServiceResult(requestId, action, response); }

        default void onServiceResponseError(UUID requestId, String action, Parcelable response) { onServiceError(requestId, action, response); }

        default void onServiceResult(UUID requestId, String action, Parcelable response) { onServiceStarted(requestId, action, response); }
        default void onServiceStarted(UUID requestId, String action, Parcelable response) { onRequestSucceeded(requestId, action, response); }
        default void onRequestSucceeded(UUID requestId, String action, Parcelable response) { onRequestSuccess(requestId, action, response); }
        default void onRequestSuccess(UUID requestId, String action, Parcelable response) { onResult(requestId, action, response); }
        default void onResult(UUID requestId, String action, Parcelable response) { onSuccess(requestId, action, response); }
        default void onSuccess(UUID requestId, String action, Parcelable response) { }

        default void onServiceError(UUID requestId, String action, Parcelable response) { onRequestFailed(requestId, action, response); }
        default void onRequestFailed(UUID requestId, String action, Parcelable response) { onRequestFailure(requestId, action, response); }
        default void onRequestFailure(UUID requestId, String action, Parcelable response) { onRequestError(requestId, action, response); }
        default void onRequestError(UUID requestId, String action, Parcelable response) { onFailure(requestId, action, response); }
        default void onFailure(UUID requestId, String action, Parcelable response) { }
    }

    private static final List<ServiceResponseHandler> handlers = new ArrayList<>();

    private final Context context;

    public RestServiceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addResponseHandler(ServiceResponseHandler handler) {
        synchronized (handlers) {
            if (!handlers.contains(handler)) {
                handlers.add(handler);
            }
        }
    }

    public void removeResponseHandler(ServiceResponseHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    /**
     * Called by RestServiceReciever with a RestService result.
     */
    public void handleResponse(String uuid, String action, boolean success, Parcelable values) {
        UUID requestId = uuid == null ? null : UUID.fromString(uuid);
        List<ServiceResponseHandler> current;
        synchronized (handlers) {
            current = new ArrayList<>(handlers);
        }
        for (ServiceResponseHandler handler : current) {
            if (success) {
                handler.onServiceResponseSuccess(requestId, action, values);
            } else {
                handler.onServiceResponseError(requestId, action, values);
            }
        }
    }

    public UUID getLot(long lotId, String source) {
        Bundle values = new Bundle();
        values.putLong("lot_id", lotId);
        values.putString("source", source);
        return start("get_lot", values);
    }

    /**
     * The older slots list's lot (a models.Lot, through the older client); it reaches the handlers.
     */
    public UUID getLot(String lotId, String source) {
        Bundle values = new Bundle();
        values.putString("lot_id", lotId);
        values.putString("source", source);
        return start("get_lot", values);
    }

    public UUID getRelatedProducts(long lotId, String relation) {
        Bundle values = new Bundle();
        values.putLong("lot_id", lotId);
        values.putString("context", relation);
        return start("get_related_products", values);
    }

    public UUID getMoreLotsFromSeller(String sellerId) {
        Bundle values = new Bundle();
        values.putString("seller_id", sellerId);
        return start("get_more_lots_from_seller", values);
    }

    /**
     * A reminder on a lot; the view and source say where it was set.
     */
    public UUID postLotAlert(long lotId, long productParentId, String view, String source) {
        HashMap<String, String> params = new HashMap<>();
        params.put("lot_id", String.valueOf(lotId));
        params.put("product_parent_id", String.valueOf(productParentId));
        params.put("view", view);
        params.put("source", source);
        Bundle values = new Bundle();
        values.putSerializable("alert_source_params", params);
        return start("post_lot_alert", values);
    }

    public UUID deleteLotAlert(long lotId) {
        Bundle values = new Bundle();
        values.putLong("lot_id", lotId);
        return start("post_lot_alert_destroy", values);
    }

    /**
     * The user's country goes with the bid.
     */
    public UUID postBid(String lotId, String amount, boolean confirmed) {
        Bundle values = new Bundle();
        values.putString("lot_id", lotId);
        values.putString("amount", amount);
        values.putBoolean("confirmed", confirmed);
        if (UserManager.INSTANCE.getCurrentUser() != null) {
            values.putString("country", UserManager.INSTANCE.getCurrentUser().getCountry());
        }
        return start("post_bid", values);
    }

    public UUID fetchCatalog(String catalogId, int page) {
        Bundle values = new Bundle();
        values.putString("catalog_id", catalogId);
        values.putInt("page", page);
        return start("get_catalog", values);
    }

    public UUID getInvoices() {
        return start("get_invoices", null);
    }

    public UUID requestPaymentMethods() {
        return start("get_payment_methods", null);
    }

    public UUID deletePaymentMethod(PaymentMethod paymentMethod) {
        Bundle values = new Bundle();
        values.putParcelable("payment_method", paymentMethod);
        return start("delete_payment_method", values);
    }

    public UUID requestPaymentSummary(Long invoiceId, Long lotId) {
        return submitPaymentDetails(invoiceId, lotId, null);
    }

    /**
     * A null id is sent as absent (RestService reads a negative id that way).
     */
    public UUID submitPaymentDetails(Long invoiceId, Long lotId, PaymentInputDetails details) {
        Bundle values = new Bundle();
        values.putLong("invoice_id", invoiceId == null ? -1 : invoiceId);
        values.putLong("lot_id", lotId == null ? -1 : lotId);
        values.putParcelable("payment_input_details", details);
        return start("get_payment_summary", values);
    }

    public UUID submitPayment(PaymentInputDetails details) {
        Bundle values = new Bundle();
        values.putParcelable("payment_input_details", details);
        return start("post_execute_payment", values);
    }

    public UUID requestMailingAddresses() {
        return start("get_mailing_address", null);
    }

    public UUID updateProfile(RegistrationInfo registrationInfo) {
        Bundle values = new Bundle();
        values.putParcelable("registration_info", registrationInfo);
        return start("post_update_profile", values);
    }

    public UUID getTimeZones() {
        return start("get_time_zones", null);
    }

    public UUID fetchPushModal(long pushId, String pushType) {
        Bundle values = new Bundle();
        values.putLong("push_id", pushId);
        values.putString("push_type", pushType);
        return start("get_push_modal", values);
    }

    /**
     * Assets are loaded again.
     */
    public UUID refresh() {
        return start("get_assets", null);
    }

    /**
     * The older screens' sign-in again with a user's secret, as the one-tap login and the older
     * splash do (the result stores the user).
     */
    public UUID reAuth(String secret) {
        Bundle values = new Bundle();
        values.putString("secret", secret);
        return start("post_re_auth", values);
    }

    /**
     * The older onboarding's sign-in and sign-up requests (source: the screen asking, logged).
     */
    public UUID signInWithEmail(String email, String password, String source) {
        Bundle values = new Bundle();
        values.putString("email", email);
        values.putString("password", password);
        return start("post_sign_in_email", values);
    }

    public UUID signUpWithEmail(String email, String source) {
        return signUp(new RegistrationInfo(null, email, null, null, null, null, null));
    }

    public UUID signUp(RegistrationInfo info) {
        Bundle values = new Bundle();
        values.putParcelable("registration_info", info);
        return start("post_sign_up_email", values);
    }

    public UUID signInWithGoogle(String token, String source) {
        Bundle values = new Bundle();
        values.putString("token", token);
        return start("post_sign_in_google", values);
    }

    public UUID signInWithFacebook(RegistrationInfo info) {
        Bundle values = new Bundle();
        values.putString("token", info.getFacebookToken());
        return start("post_sign_in_facebook", values);
    }

    /**
     * The older More menu's sections.
     */
    public UUID getAssetsOptions() {
        return start("get_assets_options", null);
    }

    /**
     * The older reminders grid: the reminders grouped (first page) and a group's further pages.
     */
    public UUID getAlertsGrouped(int group, int perPage) {
        Bundle values = new Bundle();
        values.putInt("group", group);
        values.putInt("per_page", perPage);
        return start("get_grouped_alerts", values);
    }

    public UUID getAlerts(int group, int page, int perPage) {
        Bundle values = new Bundle();
        values.putInt("group", group);
        values.putInt("page", page);
        values.putInt("per_page", perPage);
        return start("get_alerts", values);
    }

    /**
     * The older sign-up's forgot-password step: a reset e-mail to the address.
     */
    public UUID resetPassword(String email) {
        Bundle values = new Bundle();
        values.putString("email", email);
        return start("post_reset_password", values);
    }

    /**
     * A sign-up the older onboarding kept for after sign-in: its action again.
     */
    public UUID sendPendingRequest(String action) {
        return start(action, null);
    }

    private UUID start(String action, Bundle values) {
        UUID uuid = UUID.randomUUID();
        Intent intent = new Intent(context, RestService.class)
                .setAction(action)
                .putExtra("uuid", uuid.toString())
                .putExtra("values", values);
        context.startService(intent);
        return uuid;
    }

    /**
     * The drawer's sections; they arrive as a SettingSectionsContainer event.
     */
    public UUID fetchSettingSections() {
        return start("get_assets_options_drawer", null);
    }

    /**
     * The popular and the user's recent search terms; they arrive as a SearchPopularTerms event.
     */
    public UUID fetchPopularSearches() {
        return start("get_popular_searches", null);
    }

    /**
     * Suggestions for what is typed; they arrive as an event with the list of suggestions.
     */
    public UUID fetchSearchSuggestions(HashMap<String, String> params) {
        Bundle values = new Bundle();
        values.putSerializable("suggestion_params", params);
        return start("get_search_suggestions", values);
    }

    /**
     * The lots for the search parameters; they arrive as a SearchResultV2 event.
     */
    public UUID searchLots(HashMap<String, String> params) {
        Bundle values = new Bundle();
        values.putSerializable("search_params", params);
        return start("get_search_results_v2", values);
    }

    /**
     * A card or PayPal account, by the nonce Braintree made for it; the new PaymentMethod arrives
     * as an event.
     */
    public UUID createPaymentMethod(String nonce) {
        Bundle values = new Bundle();
        values.putString("nonce", nonce);
        return start("post_payment_methods", values);
    }

    /**
     * The user's addresses, the new one included, arrive as an event.
     */
    public UUID addMailingAddress(MailingAddress address) {
        Bundle values = new Bundle();
        values.putParcelable("mailing_address", address);
        return start("post_mailing_address", values);
    }

    /**
     * A Google Pay address; the stored one arrives as a MaskedWalletMailingAddress event.
     */
    public UUID addMailingAddress(MaskedWalletMailingAddress address) {
        Bundle values = new Bundle();
        values.putParcelable("mailing_address", address);
        return start("masked_wallet_mailing_address", values);
    }

    /**
     * The changed address arrives as an event.
     */
    public UUID updateMailingAddress(MailingAddress address) {
        Bundle values = new Bundle();
        values.putParcelable("mailing_address", address);
        return start("put_mailing_address", values);
    }

    /**
     * The signed-in user authenticated again with their secret.
     */
    public UUID refreshUser() {
        return reAuth(UserManager.getAuthToken());
    }

    /**
     * A confirmation email to the given address from the server.
     */
    public UUID requestEmailConfirmation(String email) {
        Bundle values = new Bundle();
        values.putString("email", email);
        return start("post_confirm_email", values);
    }

    /**
     * Buy now for the older lot cards: the lot's invoice (Invoice) reaches the handlers.
     */
    public UUID buyNow(String lotId, String source) {
        Bundle values = new Bundle();
        values.putString("lot_id", lotId);
        values.putString("source", source);
        return start("post_buy_now", values);
    }

    /**
     * The older promo code panel: the code as typed is checked by the server; a PromoCode (its
     * amount) or the server's ErrorResponse reaches the handlers.
     */
    public UUID postPromoCode(String promoCode) {
        Bundle values = new Bundle();
        values.putString("promo_code", promoCode);
        return start("post_promo_code", values);
    }

    public UUID fetchReportReasons() {
        return start("get_report_reasons", null);
    }

    /**
     * Reports a lot: the reason's key and the user's text.
     */
    public UUID reportItem(long lotId, String reason, String text) {
        HashMap<String, String> params = new HashMap<>();
        params.put("report[lot_id]", String.valueOf(lotId));
        params.put("report[reason]", reason);
        params.put("report[text]", text);
        Bundle values = new Bundle();
        values.putSerializable("report_params", params);
        return start("post_report_this_item", values);
    }

    /**
     * Loads the user's reminders again, after some were set or removed.
     */
    public UUID syncAlerts() {
        return getAlerts(0, 1, 50);
    }

    public UUID fetchTranslations(boolean force) {
        Bundle values = new Bundle();
        values.putBoolean("force", force);
        return start("get_translations", values);
    }

    /**
     * The older More menu reports a row with unseen items as seen: the server clears its badge.
     */
    public UUID markSettingSeen(String identifier) {
        Bundle values = new Bundle();
        values.putString("identifier", identifier);
        return start("post_clear_badge", values);
    }

    /**
     * The older lot pages report a won lot. The API has no call for it (the server knows the win),
     * so it is only logged.
     */
    public void notifyLotWon() {
        com.tornerex.utils.AnalyticsUtil.log("Lot won");
    }

    /**
     * The catalog groups of the older catalog list; a Bundle with the list under "catalog_groups"
     * reaches the handlers.
     */
    public UUID getCatalogGroups() {
        return start("get_catalog_groups", null);
    }

    /**
     * The older home's auctions: the slots are fetched again (posted on the EventBus as
     * UniversalSlots, which SlotsFragment shows).
     */
    public UUID refreshAuctions() {
        Bundle values = new Bundle();
        values.putBoolean("slots", true);
        return start("get_filtered_slots", values);
    }

    /**
     * The older home's live slots (SlotsGroups), from the refresh parameters of the last answer
     * (null for the first load).
     */
    public UUID getSlotsGroups(String refreshParameters) {
        Bundle values = new Bundle();
        values.putString("refresh_parameters", refreshParameters);
        return start("get_slots_groups", values);
    }

    /**
     * The older slots list reports a shown child slot at its impression URL.
     */
    public UUID postImpression(String impressionUrl) {
        Bundle values = new Bundle();
        values.putString("impression_url", impressionUrl);
        return start("post_impression", values);
    }

    /**
     * One older slot again, from its refresh URL; the Slot (or null) reaches the handlers.
     */
    public UUID getRefreshSlot(String refreshUrl) {
        Bundle values = new Bundle();
        values.putString("refresh_url", refreshUrl);
        return start("get_refresh_slot", values);
    }

    /**
     * The next page of an older buy-now slot's children (Slots).
     */
    public UUID fetchPaginationUrl(String paginationUrl) {
        Bundle values = new Bundle();
        values.putString("pagination_url", paginationUrl);
        return start("get_fetch_pagination_url", values);
    }
}
