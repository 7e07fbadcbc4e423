/*
 * Starts the payment flow for lot 107 without an invoice, for the buyer that AddCardTest.signInSam
 * signs in, and follows which screen the flow opens next. The first test picks PayPal in the
 * method dialog, then fills and saves the address form the flow starts for a result. It hands that
 * result back and checks the submit screen. The second test calls the flow's callbacks directly
 * with a parsed summary and a parsed card, and checks that the address step is started next.
 */
package com.tornerex.features.payflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import com.google.gson.Gson;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.features.payflow.model.PaymentMethod;
import com.tornerex.features.payflow.model.PaymentSummary;
import com.tornerex.utils.PaymentsUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

/**
 * The steps' order for a buyer with nothing on file: the payment method first, then the shipping
 * address (the new one comes back to the flow), then the submit step.
 */
@RunWith(TornerexTestRunner.class)
public class StepOrderTest {
  @Rule public Backend backend = new Backend();

  @Test
  public void paymentMethodThenAddressThenSubmit() {
    AddCardTest.signInSam();
    Activity host = Payflow.host();
    PaymentsUtil.startPaymentFlow(host, null, 107L, "Buy Now", null);
    PaymentFlowActivity flow = Payflow.open(PaymentFlowActivity.class, Payflow.startedBy(host));

    DialogFragment methods = Payflow.dialog(flow, SelectPaymentMethodDialog.className);
    // With nothing on file, the test expects the change-method section to be hidden.
    assertEquals(View.GONE, methods.getDialog().findViewById(R.id.layout_change_payment_method).getVisibility());
    Payflow.tap(methods.getDialog().findViewById(R.id.btn_paypal));

    ShadowActivity.IntentForResult addressStep = shadowOf(flow).getNextStartedActivityForResult();
    // The address step is expected under request code 170; the second test checks the same code.
    assertEquals(170, addressStep.requestCode);
    assertEquals(ManageAddressesActivity.class.getName(), addressStep.intent.getComponent().getClassName());
    ManageAddressesActivity form = Payflow.open(ManageAddressesActivity.class, addressStep.intent);
    Payflow.type(form, R.id.full_name, "Sam Newcomer");
    Payflow.type(form, R.id.et_address1_add_mailing_address_activity, "1 Front St W");
    Payflow.type(form, R.id.et_city_add_mailing_address_activity, "Toronto");
    Payflow.type(form, R.id.et_zip_add_mailing_address_activity, "M5J 2X5");
    AddressesTest.select(form, R.id.sp_country_add_mailing_address_activity, "Canada");
    AddressesTest.select(form, R.id.sp_state_add_mailing_address_activity, "Ontario");
    shadowOf(form).clickMenuItem(R.id.action_save);
    // Saving completes asynchronously, so the test waits for the form to finish before reading its
    // result.
    Backend.waitFor(form::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    // The flow and the form are built separately, so Robolectric does not carry the result across;
    // the test hands the form's result code and intent to the flow itself.
    shadowOf(flow).receiveResult(addressStep.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

    View submit = PayInvoiceTest.submitScreen(flow);
    assertEquals(View.VISIBLE, submit.findViewById(R.id.pay_with_paypal_btn).getVisibility());
    assertTrue(Payflow.text(submit, R.id.mailingAddressName).contains("1 Front St W"));
  }

  @Test
  public void aCardChosenForASummaryWithoutAMethodListLeadsOnToTheAddress() {
    AddCardTest.signInSam();
    Activity host = Payflow.host();
    PaymentsUtil.startPaymentFlow(host, null, 107L, "Buy Now", null);
    PaymentFlowActivity flow = Payflow.open(PaymentFlowActivity.class, Payflow.startedBy(host));
    // Reading the dialog first makes sure the flow has reached the method step before the
    // callbacks below are called.
    Payflow.dialog(flow, SelectPaymentMethodDialog.className);
    Gson gson = new Gson();
    // The summary JSON carries supported_payment_methods but no other method list.
    flow.onPaymentSummary(gson.fromJson("{\"lot_id\": 107, \"invoice_id\": 1, \"variations\": [], "
        + "\"supported_payment_methods\": [\"paypal\"]}", PaymentSummary.class));

    flow.onPaymentMethodSelected(gson.fromJson("{\"id\": 7, \"token\": \"pm-sam\", \"description\": \"Visa ending in 1111\"}", PaymentMethod.class));

    // Choosing the card must lead to the address step, recognised by the same request code as in
    // the first test.
    assertEquals(170, shadowOf(flow).getNextStartedActivityForResult().requestCode);
  }
}
