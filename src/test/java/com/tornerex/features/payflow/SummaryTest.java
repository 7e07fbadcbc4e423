/*
 * Opens the payment flow for one cached invoice and reads its submit screen, as
 * PayInvoiceTest.submitScreen returns it, to check what the server priced. lines() flattens the
 * pricing breakdown into "description value" strings, which the tests compare whole or search for
 * a total. The last test makes the server's next summary request fail and expects the server's
 * message in an alert.
 */
package com.tornerex.features.payflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.google.gson.JsonObject;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.utils.PaymentsUtil;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The submit step's summary: the server's pricing lines (item, shipping, total), the special
 * offers with expedited shipping last, and an added offer priced into the total and the payment;
 * a summary the server refuses shows its message.
 */
@RunWith(TornerexTestRunner.class)
public class SummaryTest {
  @Rule public Backend backend = new Backend();

  private PaymentFlowActivity flow;

  @Before
  public void openTheInvoice() {
    Payflow.signIn();
    Payflow.loadInvoices(1);
    Activity host = Payflow.host();
    // With one invoice loaded, the "Modal" start leads to PaymentFlowActivity, which the test
    // opens from the intent the host started.
    PaymentsUtil.startPaymentFlow(host, "Modal");
    flow = Payflow.open(PaymentFlowActivity.class, Payflow.startedBy(host));
  }

  @Test
  public void pricingLinesAndOffersComeFromTheServer() {
    View submit = PayInvoiceTest.submitScreen(flow);

    // The total is the sum of the two lines above it: 18.00 + 5.99 = 23.99.
    assertEquals(java.util.Arrays.asList("Ceramic Pour-Over Set $18.00", "Shipping $5.99", "Total $23.99"), lines(submit));
    ViewGroup offers = submit.findViewById(R.id.layout_upsells);
    assertEquals(3, offers.getChildCount());
    assertEquals("Gift wrap (+$2.99)", Payflow.text(offers.getChildAt(0), R.id.txt_upsell_description));
    // Index 2 is the last of the three offers, where express shipping is expected.
    assertTrue(Payflow.text(offers.getChildAt(2), R.id.txt_upsell_description).startsWith("Express shipping"));
  }

  @Test
  public void anAddedOfferIsPricedIntoTheTotalAndThePayment() {
    View submit = PayInvoiceTest.submitScreen(flow);
    ViewGroup offers = submit.findViewById(R.id.layout_upsells);
    Payflow.tap(offers.getChildAt(0).findViewById(R.id.btn_upsell));

    // Adding gift wrap reprices through the server, so the test polls for the new total: 23.99 +
    // 2.99 = 26.98.
    Backend.waitFor(() -> lines(submit).contains("Total $26.98"));
    // The offer line is expected at index 2, after item and shipping and before the total.
    assertEquals("Gift wrap $2.99", lines(submit).get(2));
    View offer = ((ViewGroup) submit.findViewById(R.id.layout_upsells)).getChildAt(0);
    // An added offer shows its remove link.
    assertEquals(View.VISIBLE, offer.findViewById(R.id.lnk_remove_upsell).getVisibility());
    Payflow.tap(submit.findViewById(R.id.pay_now_btn));

    Backend.waitFor(() -> backend.server.getStore().getRecords("payments").size() == 1);
    JsonObject payment = backend.server.getStore().getRecords("payments").get(0);
    // The payment carries the new total in cents: 26.98 becomes 2698.
    assertEquals(2698, payment.get("amount_cents").getAsLong());
    assertEquals("801", payment.get("upsell_ids").getAsJsonArray().get(0).getAsString());
  }

  @Test
  public void aRefusedSummaryShowsTheServersMessage() {
    // This first call loads the screen, so the failure armed next hits the summary request that
    // the offer tap makes, not the initial load.
    PayInvoiceTest.submitScreen(flow);
    backend.server.failNext("payments/summary.json", 422, "Express shipping is not available for this item.");
    // Index 2 is the express shipping offer.
    View offer = ((ViewGroup) PayInvoiceTest.submitScreen(flow).findViewById(R.id.layout_upsells)).getChildAt(2);
    Payflow.tap(offer.findViewById(R.id.btn_upsell));

    View alert = Payflow.dialog(flow, com.tornerex.base.dialog.AlertDialogFragment.ARG_PREFIX).getDialog().getWindow().getDecorView();
    assertEquals("Express shipping is not available for this item.", Payflow.text(alert, R.id.message));
  }

  /** The pricing summary's rows as "description value". */
  private static List<String> lines(View submit) {
    LinearLayout rows = submit.findViewById(R.id.pricing_breakdown);
    List<String> lines = new ArrayList<>();
    for (int i = 0; i < rows.getChildCount(); i++) {
      View row = rows.getChildAt(i);
      // Rows without a description view are skipped, so only priced lines enter the list.
      if (row.findViewById(R.id.line_item_description) != null) {
        lines.add(Payflow.text(row, R.id.line_item_description) + " " + Payflow.text(row, R.id.line_item_value));
      }
    }
    return lines;
  }
}
