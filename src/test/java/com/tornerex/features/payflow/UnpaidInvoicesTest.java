/*
 * Creates a second unpaid invoice directly on the backend over HTTP, loads both invoices into the
 * cache, and expects the payment flow to start at the invoice list instead. The test taps a row,
 * opens the payment flow that row starts, pays, and checks which invoice the stored payment names.
 */
package com.tornerex.features.payflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.utils.PaymentsUtil;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * With more than one unpaid invoice, the flow starts at the invoice list; a tapped invoice opens
 * the payment flow for it, which pays it.
 */
@RunWith(TornerexTestRunner.class)
public class UnpaidInvoicesTest {
  @Rule public Backend backend = new Backend();

  @Before
  public void signIn() {
    Payflow.signIn();
  }

  @Test
  public void theTappedInvoiceOfTheListIsPaid() throws Exception {
    // The returned id is not needed; the call only has to leave a second unpaid invoice.
    buyNowInvoice(110);
    Payflow.loadInvoices(2);
    Activity host = Payflow.host();
    PaymentsUtil.startPaymentFlow(host, "Modal");
    Intent listIntent = Payflow.startedBy(host);
    assertEquals(UnpaidInvoicesActivity.class.getName(), listIntent.getComponent().getClassName());

    UnpaidInvoicesActivity screen = Payflow.open(UnpaidInvoicesActivity.class, listIntent);
    ListView invoices = screen.findViewById(android.R.id.list);
    // Waits for both the adapter count and the laid-out rows, since the rows are read by position
    // next.
    Backend.waitFor(() -> invoices.getCount() == 2 && invoices.getChildCount() == 2);
    assertEquals("Linen Throw Pillow Covers (2)", Payflow.text(invoices.getChildAt(1), R.id.txt_lot_description));
    assertTrue(Payflow.text(invoices.getChildAt(1), R.id.txt_lot_payment_description).startsWith("$16.99 - "));
    View row = invoices.getChildAt(0);
    assertEquals("Ceramic Pour-Over Set", Payflow.text(row, R.id.txt_lot_description));
    Payflow.tap(row);

    PaymentFlowActivity flow = Payflow.open(PaymentFlowActivity.class, Payflow.startedBy(screen));
    Payflow.tap(PayInvoiceTest.submitScreen(flow).findViewById(R.id.pay_now_btn));
    Backend.waitFor(() -> backend.server.getStore().getRecords("payments").size() == 1);
    // The payment must name the invoice of the tapped first row.
    assertEquals(601, backend.server.getStore().getRecords("payments").get(0).get("invoice_id").getAsLong());
  }

  /** An unpaid invoice of the demo user for the lot, as the server makes for a buy-now. */
  static long buyNowInvoice(long lotId) throws Exception {
    // The base URL is read from the tornerex.baseUrl system property; if the property is unset,
    // the concatenation yields a URL starting with "null".
    HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("tornerex.baseUrl") + "/lots/" + lotId + "/buy_now.json").openConnection();
    c.setRequestMethod("POST");
    c.setRequestProperty("X-User-Secret", Payflow.DEMO_SECRET);
    // The status is checked before the body is read, so any status other than 201 fails the test
    // here.
    assertEquals(201, c.getResponseCode());
    try (java.util.Scanner body = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
      // The "\\A" delimiter matches only at the input's start, so next() returns the whole body as
      // one token, which is then parsed for the new invoice's id.
      return com.google.gson.JsonParser.parseString(body.useDelimiter("\\A").next()).getAsJsonObject().get("id").getAsLong();
    }
  }
}
