/*
 * Pays the demo user's one unpaid invoice through PaymentFlowActivity, started by PaymentsUtil
 * from a bare host activity. submitScreen is shared with the other payment tests and waits until
 * the submit fragment's view shows a product name. The test then checks the preloaded card and
 * default address and taps Pay. Finally it inspects the web page intent that Pay started, the
 * stored payment and the flow's result code.
 */
package com.tornerex.features.payflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.google.gson.JsonObject;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.features.webview.WebViewActivity;
import com.tornerex.utils.PaymentsUtil;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Paying one invoice by card, started as a win starts it (PaymentsUtil with the app's one unpaid
 * invoice): the submit step shows the saved card and the default address, and Pay executes the
 * payment on the backend and opens the payment's page.
 */
@RunWith(TornerexTestRunner.class)
public class PayInvoiceTest {
  @Rule public Backend backend = new Backend();

  @Before
  public void signIn() {
    Payflow.signIn();
  }

  @Test
  public void theWinsInvoiceIsPaidWithTheSavedCardAndThePaymentPageShown() {
    // The invoice must be in the cache before PaymentsUtil starts the flow.
    Payflow.loadInvoices(1);
    Activity host = Payflow.host();
    PaymentsUtil.startPaymentFlow(host, "Modal");
    PaymentFlowActivity flow = Payflow.open(PaymentFlowActivity.class, Payflow.startedBy(host));

    View submit = submitScreen(flow);
    assertEquals("Ceramic Pour-Over Set", Payflow.text(submit, R.id.txt_product_name));
    assertEquals("Sold by", Payflow.text(submit, R.id.lbl_seller));
    assertEquals("Visa ending in 1111", Payflow.text(submit, R.id.txt_payment_method_info));
    assertTrue(Payflow.text(submit, R.id.mailingAddressName).contains("12 Harbor St"));
    Payflow.tap(submit.findViewById(R.id.pay_now_btn));

    // Paying starts the payment's web page, titled with the payment-complete string.
    Intent page = Backend.nextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
    assertEquals(flow.getString(R.string.payment_complete), page.getStringExtra("title"));
    List<JsonObject> payments = backend.server.getStore().getRecords("payments");
    assertEquals(1, payments.size());
    JsonObject payment = payments.get(0);
    assertEquals(601, payment.get("invoice_id").getAsLong());
    // The payment uses the saved card's token, the default address 301 and the invoice amount in
    // cents.
    assertEquals("pm-demo-visa", payment.get("token").getAsString());
    assertEquals(301, payment.get("mailing_address_id").getAsLong());
    assertEquals(2399, payment.get("amount_cents").getAsLong());
    // The page's URL ends with the stored payment's own id.
    assertTrue(page.getStringExtra("url").endsWith("payments/" + payment.get("id").getAsLong() + ".json"));
    assertTrue(flow.isFinishing());
    // The flow finishes and hands result code 12 back to the host.
    assertEquals(12, shadowOf(flow).getResultCode());
  }

  /** The submit step's view, once the summary has loaded. */
  static View submitScreen(PaymentFlowActivity flow) {
    View[] view = new View[1];
    Backend.waitFor(() -> {
      SubmitPaymentFragment f = (SubmitPaymentFragment) flow.getSupportFragmentManager().findFragmentByTag(SubmitPaymentFragment.CLASS_NAME);
      // A view alone is not enough. The product name must also hold text, which is taken as the
      // sign that the summary has loaded.
      return f != null && (view[0] = f.getView()) != null && view[0].findViewById(R.id.txt_product_name) != null
          && Payflow.text(view[0], R.id.txt_product_name).length() > 0;
    });
    return view[0];
  }
}
