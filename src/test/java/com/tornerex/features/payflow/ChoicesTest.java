/*
 * Starts buy-now flows for two lots as the demo user and works through the first step. For lot 108
 * the step picks a variation; for lot 103 it answers the seller's question. firstStep finds either
 * step under the AnswerSellerQuestionFragment tag, and the Next menu item moves on. The submit
 * step then pays, and payment() waits for the single payment record so that its lot, variation or
 * note can be checked.
 */
package com.tornerex.features.payflow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.fragment.app.Fragment;
import com.google.gson.JsonObject;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.utils.PaymentsUtil;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A buy-now of a lot with variations starts at the variation step; one with a seller's question
 * at the answer step. The choice (or answer) shows on the submit step and reaches the payment.
 */
@RunWith(TornerexTestRunner.class)
public class ChoicesTest {
  @Rule public Backend backend = new Backend();

  @Before
  public void signIn() {
    Payflow.signIn();
  }

  @Test
  public void theChosenSizeIsShownAndPaidFor() {
    PaymentFlowActivity flow = buyNow(108L);
    View step = firstStep(flow);
    RadioGroup sizes = step.findViewById(R.id.radio_variations);
    // Lot 108 offers four sizes; the test checks the second, Size M.
    assertEquals(4, sizes.getChildCount());
    assertEquals("Size S", ((RadioButton) sizes.getChildAt(0)).getText().toString());
    ((RadioButton) sizes.getChildAt(1)).setChecked(true);
    shadowOf(flow).clickMenuItem(R.id.action_next);

    View submit = PayInvoiceTest.submitScreen(flow);
    // The chosen size shows on the submit step's seller data button.
    assertEquals("Size M", Payflow.text(submit, R.id.button_seller_data_info));
    Payflow.tap(submit.findViewById(R.id.pay_now_btn));

    JsonObject payment = payment();
    assertEquals(108, payment.get("lot_id").getAsLong());
    // The stored variation id is the one the backend holds for Size M.
    assertEquals(910802, payment.get("variation_id").getAsLong());
  }

  @Test
  public void theAnswerToTheSellersQuestionGoesWithThePayment() {
    PaymentFlowActivity flow = buyNow(103L);
    View step = firstStep(flow);
    assertEquals("Which initials should we emboss on the wallet?", Payflow.text(step, R.id.txt_seller_question));
    // Typed through the activity because the step's field is part of the activity's view tree.
    Payflow.type(flow, R.id.edit_answer, "D.D.");
    shadowOf(flow).clickMenuItem(R.id.action_next);

    View submit = PayInvoiceTest.submitScreen(flow);
    Payflow.tap(submit.findViewById(R.id.pay_now_btn));

    JsonObject payment = payment();
    assertEquals(103, payment.get("lot_id").getAsLong());
    // The answer is stored as the payment's note.
    assertEquals("D.D.", payment.get("note").getAsString());
  }

  private PaymentFlowActivity buyNow(long lotId) {
    Activity host = Payflow.host();
    PaymentsUtil.startPaymentFlow(host, null, lotId, "Buy Now", null);
    return Payflow.open(PaymentFlowActivity.class, Payflow.startedBy(host));
  }

  /** The variation or question step, once the summary has loaded. */
  private static View firstStep(PaymentFlowActivity flow) {
    View[] view = new View[1];
    Backend.waitFor(() -> {
      // The same fragment tag serves both the variation step and the question step.
      Fragment f = flow.getSupportFragmentManager().findFragmentByTag(AnswerSellerQuestionFragment.class.getName());
      return f != null && (view[0] = f.getView()) != null;
    });
    return view[0];
  }

  private JsonObject payment() {
    // Paying is asynchronous, so this waits for exactly one record before reading it.
    Backend.waitFor(() -> backend.server.getStore().getRecords("payments").size() == 1);
    return backend.server.getStore().getRecords("payments").get(0);
  }
}
