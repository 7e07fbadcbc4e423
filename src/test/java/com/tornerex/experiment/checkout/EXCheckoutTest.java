/*
 * Drives the checkout experiment's screens against the backend rule's server, with user 1001
 * signed in and checkout_experiment switched on before each test. Most tests call
 * PaymentsUtil.startPaymentFlow from a bare FragmentActivity and build EXCheckoutFlowActivity from
 * the intent it started for a result. EXCreditCardActivity is built from a started intent or
 * directly. Each step is a click followed by idling the main looper. Outcomes are awaited with
 * Backend.waitFor, then checked against the store's payments, payment_methods and request log.
 */
package com.tornerex.experiment.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.google.gson.JsonObject;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.analytics.THAnalytics;
import com.tornerex.api.TornerexAPI;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.experiment.checkout.payment.EXCreditCardActivity;
import com.tornerex.features.payflow.InvoiceCache;
import com.tornerex.features.webview.WebViewActivity;
import com.tornerex.managers.AppConfig;
import com.tornerex.managers.AssetManager;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.utils.PaymentsUtil;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The checkout experiment, started as PaymentsUtil starts it when the experiment is on: an invoice
 * paid with the saved card and address, a size picked first, the seller's question answered,
 * another address and a new card chosen on the way, a bad card refused.
 */
@RunWith(TornerexTestRunner.class)
@Config(instrumentedPackages = "io.card.payment") // card.io's Java 7 classes carry no stack map frames: Robolectric adds them
public class EXCheckoutTest {
  @Rule public Backend backend = new Backend();

  @Before
  public void signInWithTheExperimentOn() {
    User user = new User();
    user.setId("1001");
    user.setName("Dana Demo");
    user.setEmail("demo@shop.example");
    user.setCountry("United States");
    user.setSecret("demo-secret-0001");
    UserManager.storeUser(user, true);
    // Saves an app config whose features map sets checkout_experiment to true, which the tests
    // expect to send startPaymentFlow to the experiment's screens.
    AssetManager.INSTANCE.saveAppConfig(new AppConfig(Collections.singletonMap("checkout_experiment", true), Collections.emptyMap(), null, 0L), true);
  }

  @Test
  public void theInvoiceIsPaidWithTheSavedCardAndAddress() {
    // Fetching invoices fills InvoiceCache. Waiting for exactly one entry ensures the flow started
    // next finds an invoice to pay.
    new RestServiceManager(RuntimeEnvironment.getApplication()).getInvoices();
    Backend.waitFor(() -> InvoiceCache.getInstance().size() == 1);
    Activity host = host();
    PaymentsUtil.startPaymentFlow(host, "Modal");
    EXCheckoutFlowActivity flow = open(host);

    // The continue button reads place_order_now only once the flow has loaded its choices, so the
    // address and card rows are checked after this wait.
    Backend.waitFor(() -> text(flow, R.id.continueBtn).equals(flow.getString(R.string.place_order_now)));
    assertTrue(choice(flow, R.id.shippingAddressView).contains("12 Harbor St"));
    assertEquals("Visa ending in 1111", choice(flow, R.id.paymentView));
    tap(flow.findViewById(R.id.continueBtn));

    // The flow finishes after paying; the single payment record is then checked for the invoice,
    // the card token and the address id.
    Backend.waitFor(flow::isFinishing);
    JsonObject payment = backend.server.getStore().getRecords("payments").get(0);
    assertEquals(601, payment.get("invoice_id").getAsLong());
    assertEquals("pm-demo-visa", payment.get("token").getAsString());
    assertEquals(301, payment.get("mailing_address_id").getAsLong());
    Intent page = shadowOf(flow).getNextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
    assertTrue(page.getStringExtra("url").endsWith("payments/" + payment.get("id").getAsLong() + ".json"));
    // A finished payment leaves the flow with result code 12, as this assertion expects.
    assertEquals(12, shadowOf(flow).getResultCode());
    // Fresh assets are fetched and saved and the analytics queue is flushed before polling the
    // store for the user_pay_with_cc_success event.
    AssetManager.saveAssets(TornerexAPI.getUserApiService().getAssets().blockingGet(), true);
    THAnalytics.INSTANCE.flush();
    Backend.waitFor(() -> backend.server.getStore().getRecords("analytics_events").stream()
        .anyMatch(e -> e.getAsJsonObject("event").get("name").getAsString().equals("user_pay_with_cc_success")));
  }

  @Test
  public void aSizeIsPickedBeforeCheckout() {
    Activity host = host();
    // For lot 104, the flow first asks for a variation from a radio group of four children, with
    // "Size 9" at index 1.
    PaymentsUtil.startPaymentFlow(host, null, 104L, "lot", null);
    EXCheckoutFlowActivity flow = open(host);

    RadioGroup sizes = wait(flow, R.id.radioVariations);
    Backend.waitFor(() -> sizes.getChildCount() == 4);
    assertEquals("Size 9", ((RadioButton) sizes.getChildAt(1)).getText().toString());
    ((RadioButton) sizes.getChildAt(1)).setChecked(true);
    tap(flow.findViewById(R.id.continueBtn));

    Backend.waitFor(() -> choice(flow, R.id.variationView).equals("Size 9"));
    tap(flow.findViewById(R.id.continueBtn));
    Backend.waitFor(() -> backend.server.getStore().getRecords("payments").size() == 1);
    assertEquals(910402, backend.server.getStore().getRecords("payments").get(0).get("variation_id").getAsLong());
  }

  @Test
  public void theSellersQuestionIsAnsweredBeforeCheckout() {
    Activity host = host();
    // For lot 103, the flow shows the seller's question first and keeps continue disabled until an
    // answer is typed.
    PaymentsUtil.startPaymentFlow(host, null, 103L, "lot", null);
    EXCheckoutFlowActivity flow = open(host);

    TextView question = wait(flow, R.id.sellerQuestionTxtView);
    assertEquals("Which initials should we emboss on the wallet?", question.getText().toString());
    assertFalse(flow.findViewById(R.id.continueBtn).isEnabled());
    ((TextView) flow.findViewById(R.id.answerEditTxtView)).setText("D.D.");
    tap(flow.findViewById(R.id.continueBtn));

    // The answer reappears as the seller note before the order is placed, and it is then sent as
    // the payment's note.
    Backend.waitFor(() -> text(flow, R.id.linkViewSellerNote).equals("D.D."));
    tap(flow.findViewById(R.id.continueBtn));
    Backend.waitFor(() -> backend.server.getStore().getRecords("payments").size() == 1);
    assertEquals("D.D.", backend.server.getStore().getRecords("payments").get(0).get("note").getAsString());
  }

  @Test
  public void anotherSavedAddressIsChosen() {
    // checkoutOfLot returns only once the flow's choices are loaded, so the address row's edit
    // button is already on screen.
    EXCheckoutFlowActivity flow = checkoutOfLot(107L).get();
    tap(flow.findViewById(R.id.shippingAddressView).findViewById(R.id.editBtn));

    RadioGroup addresses = wait(flow, R.id.radioGroupShippingAddresses);
    assertEquals(2, addresses.getChildCount());
    // Tapping the second radio child picks the other saved address. The flow must then show it,
    // and the request log must contain mailing_address_id=302.
    tap(addresses.getChildAt(1));

    Backend.waitFor(() -> flow.findViewById(R.id.shippingAddressView) != null
        && choice(flow, R.id.shippingAddressView).contains("500 Market St"));
    assertTrue(backend.server.getStore().getRequests().stream().anyMatch(r -> r.contains("mailing_address_id=302")));
  }

  @Test
  public void aNewCardIsAddedAndChosen() {
    ActivityController<EXCheckoutFlowActivity> checkout = checkoutOfLot(107L);
    EXCheckoutFlowActivity flow = checkout.get();
    tap(flow.findViewById(R.id.paymentView).findViewById(R.id.editBtn));
    tap(wait(flow, R.id.addCCBtn));

    // The card screen is started for a result. The test builds it from that intent and passes its
    // result back with receiveResult, because no real activity stack runs here.
    ShadowActivity.IntentForResult started = shadowOf(flow).getNextStartedActivityForResult();
    assertEquals(EXCreditCardActivity.class.getName(), started.intent.getComponent().getClassName());
    // The flow is paused before the card screen is set up and resumed after the result arrives,
    // the order a device would follow.
    checkout.pause();
    EXCreditCardActivity cards = Robolectric.buildActivity(EXCreditCardActivity.class, started.intent).setup().get();
    typeCard(cards, "5555 5555 5555 4444");
    tap(cards.findViewById(R.id.addBtn));

    Backend.waitFor(cards::isFinishing);
    shadowOf(flow).receiveResult(started.intent, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
    checkout.resume();
    Backend.waitFor(() -> choice(flow, R.id.paymentView).contains("4444"));
    List<JsonObject> methods = backend.server.getStore().getRecords("payment_methods");
    // Two payment methods must now be stored: the one present before and the card just added.
    assertEquals(2, methods.size());
  }

  @Test
  public void aBadCardNumberIsRefusedWithTheFormsMessage() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EXCreditCardActivity.class);
    EXCreditCardActivity cards = Robolectric.buildActivity(EXCreditCardActivity.class, intent).setup().get();
    // addCardBtn must be pressed first to open the card form on this screen, which is built with
    // no extras.
    tap(wait(cards, R.id.addCardBtn));
    // The form's own number check refuses this number, so the field shows the validation message
    // and no POST to payment_methods is sent.
    typeCard(cards, "4111 1111 1111 1112");
    tap(cards.findViewById(R.id.addBtn));

    assertEquals(cards.getString(R.string.validation_invalid_credit_card_number),
        String.valueOf(((TextView) cards.findViewById(R.id.ccTxtView)).getError()));
    assertFalse(backend.server.getStore().getRequests().stream().anyMatch(r -> r.startsWith("POST payment_methods")));
  }

  @Test
  public void savedCardsAreListedAndOneIsDeleted() {
    Activity profile = host();
    EXCreditCardActivity.start(profile);
    EXCreditCardActivity cards = Robolectric.buildActivity(EXCreditCardActivity.class,
        shadowOf(profile).getNextStartedActivity()).setup().get();

    androidx.recyclerview.widget.RecyclerView list = wait(cards, R.id.cardsRV);
    Backend.waitFor(() -> list.getChildCount() == 1);
    assertEquals("Visa ending in 1111", text(cards, R.id.card_description));
    // Pressing the row's button starts the delete. Idling the looper for five seconds of clock
    // time lets delayed work run before the store is checked.
    tap(list.getChildAt(0).findViewById(R.id.cancel_delete_button));
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));

    Backend.waitFor(() -> backend.server.getStore().getRecords("payment_methods").isEmpty());
    assertTrue(backend.server.getStore().getRequests().contains("DELETE payment_methods/pm-demo-visa.json"));
  }

  /**
   * Waits for the number field to show, then types the given number with a fixed expiry, CVV and
   * zip.
   */
  private static void typeCard(Activity cards, String number) {
    wait(cards, R.id.ccTxtView);
    ((TextView) cards.findViewById(R.id.ccTxtView)).setText(number);
    ((TextView) cards.findViewById(R.id.ccExpirationTxtView)).setText("12/30");
    ((TextView) cards.findViewById(R.id.ccCvvTxtView)).setText("123");
    ((TextView) cards.findViewById(R.id.ccZipTxtView)).setText("97401");
  }

  /** The checkout of a lot bought now, on its checkout screen. */
  private static ActivityController<EXCheckoutFlowActivity> checkoutOfLot(long lotId) {
    // Starts the flow for the given lot from a bare host and builds the checkout from the intent
    // started for a result. The controller is returned so a test can pause and resume the screen.
    Activity host = host();
    PaymentsUtil.startPaymentFlow(host, null, lotId, "lot", null);
    ActivityController<EXCheckoutFlowActivity> checkout = Robolectric.buildActivity(EXCheckoutFlowActivity.class,
        shadowOf(host).getNextStartedActivityForResult().intent).setup();
    Backend.waitFor(() -> text(checkout.get(), R.id.continueBtn).equals(checkout.get().getString(R.string.place_order_now)));
    return checkout;
  }

  private static Activity host() {
    return Robolectric.buildActivity(FragmentActivity.class).setup().get();
  }

  /**
   * Builds the checkout from the intent the host last started for a result, which is how
   * startPaymentFlow starts it.
   */
  private static EXCheckoutFlowActivity open(Activity host) {
    Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
    return Robolectric.buildActivity(EXCheckoutFlowActivity.class, started).setup().get();
  }

  /**
   * Polls until the view exists and is shown, then casts it to the type the caller assigns it to;
   * a mismatch fails at the caller with ClassCastException.
   */
  @SuppressWarnings("unchecked")
  private static <T extends View> T wait(Activity screen, int id) {
    View[] view = new View[1];
    Backend.waitFor(() -> (view[0] = screen.findViewById(id)) != null && view[0].isShown());
    return (T) view[0];
  }

  /**
   * Clicks, then idles the main looper so the click's posted work runs before the next step.
   */
  private static void tap(View view) {
    view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String text(Activity screen, int id) {
    TextView view = screen.findViewById(id);
    return view == null ? "" : view.getText().toString();
  }

  /** What a checkout row (variation, shipping, payment) shows as chosen. */
  private static String choice(Activity screen, int rowId) {
    // An absent row reads as an empty string, so polls can run before the row is laid out; the
    // text comes from the row's selectedTxtView.
    View row = screen.findViewById(rowId);
    return row == null ? "" : ((TextView) row.findViewById(R.id.selectedTxtView)).getText().toString();
  }
}
