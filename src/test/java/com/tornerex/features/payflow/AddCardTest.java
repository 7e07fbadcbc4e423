/*
 * Exercises the add-card form, both when reached from the payment flow and when opened on its own
 * through filledForm. The first test runs the whole chain: host activity,
 * PaymentsUtil.startPaymentFlow, the flow's payment method dialog, then the add-card intent
 * started for a result. It fills and saves the form and checks the result intent, the stored card
 * and the gateway request. The validation tests save a bad number or expiry and use
 * assertNothingSent to confirm the form stays open and no card request went out. The last two
 * check that a double Done stores one card and that the brand icon follows the typed prefix.
 */
package com.tornerex.features.payflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import com.google.gson.JsonObject;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.payflow.model.PaymentMethod;
import com.tornerex.utils.PaymentsUtil;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Adding a card, from the payment method dialog of a buyer with none: the card goes to the
 * gateway, its nonce to the backend, and the new method back to the flow. A bad number or expiry
 * is refused with the form's message and nothing is sent.
 */
@RunWith(TornerexTestRunner.class)
public class AddCardTest {
  @Rule public Backend backend = new Backend();

  @Test
  public void aCardAddedFromThePaymentMethodDialogIsStoredAndReturned() {
    // Signs in a second user instead of the shared demo user. The store check below expects the
    // card under this user's id.
    signInSam();
    Activity host = Payflow.host();
    // Starts a buy-now for lot 107; the intent the host started is then opened as the flow
    // activity.
    PaymentsUtil.startPaymentFlow(host, null, 107L, "Buy Now", null);
    PaymentFlowActivity flow = Payflow.open(PaymentFlowActivity.class, Payflow.startedBy(host));
    DialogFragment methods = Payflow.dialog(flow, SelectPaymentMethodDialog.className);
    Payflow.tap(methods.getDialog().findViewById(R.id.btn_add_cc));
    // The add-card tap starts the form for a result, so its intent is taken from the for-result
    // queue and opened by hand.
    Intent addCard = shadowOf(flow).getNextStartedActivityForResult().intent;

    AddCreditCardActivity form = Payflow.open(AddCreditCardActivity.class, addCard);
    // This number passes the Luhn check and starts with 4, so the form reads it as Visa, ending in
    // 1111.
    Payflow.type(form, R.id.edit_cc_number, "4111111111111111");
    Payflow.type(form, R.id.edit_cc_expiration, "12/31");
    Payflow.type(form, R.id.edit_cc_cvv, "123");
    Payflow.type(form, R.id.edit_zip, "M5V 2T6");
    // Saving through the menu item is what triggers validation and submission.
    shadowOf(form).clickMenuItem(R.id.action_save);

    // Finishing shows that submission is complete, so the result code and extra are read only
    // after it.
    Backend.waitFor(form::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    PaymentMethod added = shadowOf(form).getResultIntent().getParcelableExtra(AddCreditCardActivity.extraPaymentMethod);
    assertEquals("Visa ending in 1111", added.getDescription());
    assertEquals("visa", added.getType());
    List<JsonObject> cards = backend.server.getStore().getRecords("payment_methods");
    // There are two records: the one already in the store, and the new card at index 1, stored
    // under the id signed in above.
    assertEquals(2, cards.size());
    assertEquals("1002", cards.get(1).get("user_id").getAsString());
    // The request log must contain the gateway's credit card endpoint, showing that the card went
    // through the gateway.
    assertTrue(backend.server.getStore().getRequests().stream()
        .anyMatch(r -> r.endsWith("/client_api/v1/payment_methods/credit_cards")));
  }

  @Test
  public void aNumberFailingTheCheckDigitIsRefusedWithTheFormsMessage() {
    // The last digit differs by one from the valid Visa number, so the Luhn sum no longer ends in
    // 0.
    AddCreditCardActivity form = filledForm("4111111111111112", "12/31");
    shadowOf(form).clickMenuItem(R.id.action_save);

    // The error is set on the number field itself, using the form's own string.
    assertEquals(form.getString(R.string.validation_invalid_credit_card_number),
        ((EditText) form.findViewById(R.id.edit_cc_number)).getError().toString());
    assertNothingSent(form);
  }

  @Test
  public void aPastExpiryIsRefusedWithTheFormsMessage() {
    // 01/20 is already past, so the expiry fails while the number is valid. Only the expiry field
    // carries an error.
    AddCreditCardActivity form = filledForm("4111111111111111", "01/20");
    shadowOf(form).clickMenuItem(R.id.action_save);

    assertEquals(form.getString(R.string.enter_card_validation_no_expiry_month),
        ((EditText) form.findViewById(R.id.edit_cc_expiration)).getError().toString());
    assertNull(((EditText) form.findViewById(R.id.edit_cc_number)).getError());
    assertNothingSent(form);
  }

  @Test
  public void doneTwiceOnTheZipStoresTheCardOnce() {
    // Two Done actions on the last field each try to submit.
    AddCreditCardActivity form = filledForm("4111111111111111", "12/31");
    EditText zip = form.findViewById(R.id.edit_zip);
    zip.onEditorAction(EditorInfo.IME_ACTION_DONE);
    zip.onEditorAction(EditorInfo.IME_ACTION_DONE);

    Backend.waitFor(form::isFinishing);
    // Settling lets any second submission run before the count. A duplicate would show as a third
    // record.
    Payflow.settle();
    assertEquals(2, backend.server.getStore().getRecords("payment_methods").size());
  }

  @Test
  public void theCardsBrandShowsBesideTheNumberAsItIsTyped() {
    // The icon changes as the text changes: a 37 prefix gives the amex art, 5555 Mastercard, 4111
    // Visa, and 9999 no icon, for which brandIcon returns 0.
    AddCreditCardActivity form = filledForm("378282246310005", "12/31");
    assertEquals(R.drawable.card_amex, brandIcon(form));
    Payflow.type(form, R.id.edit_cc_number, "5555");
    assertEquals(R.drawable.card_mastercard, brandIcon(form));
    Payflow.type(form, R.id.edit_cc_number, "4111");
    assertEquals(R.drawable.card_visa, brandIcon(form));
    Payflow.type(form, R.id.edit_cc_number, "9999");
    assertEquals(0, brandIcon(form));
  }

  private static int brandIcon(Activity form) {
    // Index 2 of getCompoundDrawables is the end drawable. Robolectric's shadow reports which
    // resource it was created from.
    Drawable icon = ((EditText) form.findViewById(R.id.edit_cc_number)).getCompoundDrawables()[2];
    return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
  }

  /** The form as the saved-cards screen opens it (no payment summary). */
  private AddCreditCardActivity filledForm(String number, String expiry) {
    Payflow.signIn();
    AddCreditCardActivity form = Payflow.open(AddCreditCardActivity.class,
        AddCreditCardActivity.newIntent(Payflow.host(), null));
    Payflow.type(form, R.id.edit_cc_number, number);
    Payflow.type(form, R.id.edit_cc_expiration, expiry);
    // CVV and zip are fixed valid values, so only the number and expiry differ between tests.
    Payflow.type(form, R.id.edit_cc_cvv, "123");
    Payflow.type(form, R.id.edit_zip, "04101");
    return form;
  }

  private void assertNothingSent(AddCreditCardActivity form) {
    // Settles first so that any request the save queued has been sent before the store is checked.
    Payflow.settle();
    assertFalse(form.isFinishing());
    // Either the gateway's credit card call or a backend payment method post would count as
    // something sent.
    assertFalse(backend.server.getStore().getRequests().stream()
        .anyMatch(r -> r.contains("credit_cards") || r.startsWith("POST payment_methods")));
  }

  static void signInSam() {
    // Stores this user as signed in, in the same way Payflow.signIn stores the demo user. Its id
    // 1002 is what the stored card is checked against.
    User user = new User();
    user.setId("1002");
    user.setName("Sam Newcomer");
    user.setEmail("sam@shop.example");
    user.setCountry("CA");
    user.setSecret("sam-secret-0002");
    UserManager.storeUser(user, true);
  }
}
