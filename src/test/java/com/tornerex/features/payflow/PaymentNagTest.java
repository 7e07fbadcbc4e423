/*
 * Shows the unpaid-items nag through PaymentsUtil and checks it as the user sees it. The setup
 * signs in, refreshes assets until the nag is present and caches one invoice. Each test then reads
 * the dialog filed under PaymentDialog.CLASS_NAME in the host's fragment manager. The first test
 * follows the button to the started payment flow; the second shows the nag twice in a row and
 * expects the second call to add nothing.
 */
package com.tornerex.features.payflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.managers.AssetManager;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.utils.PaymentsUtil;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The payment nag: the assets' reminder about unpaid items, whose button starts the payment
 * flow; it is not shown again within 15 minutes.
 */
@RunWith(TornerexTestRunner.class)
public class PaymentNagTest {
  @Rule public Backend backend = new Backend();

  private FragmentActivity host;

  @Before
  public void signInWithAnUnpaidInvoice() {
    Payflow.signIn();
    new RestServiceManager(RuntimeEnvironment.getApplication()).refresh();
    // The refresh finishes in the background, so the setup polls until the nag asset exists;
    // otherwise the nag calls below would run before it is loaded.
    Backend.waitFor(() -> AssetManager.getPaymentNag() != null);
    Payflow.loadInvoices(1);
    host = (FragmentActivity) Payflow.host();
  }

  @Test
  public void theNagsButtonStartsThePaymentFlow() {
    // Index 0 is the one invoice that loadInvoices(1) put in the cache.
    PaymentsUtil.showPaymentNagIfNeeded(host, host.getSupportFragmentManager(), InvoiceCache.getInstance().getInvoice(0));

    View nag = Payflow.dialog(host, PaymentDialog.CLASS_NAME).getDialog().getWindow().getDecorView();
    assertEquals("Add a payment method", Payflow.text(nag, R.id.title));
    assertEquals("Add a card now so you can pay for your wins in one tap.", Payflow.text(nag, R.id.message));
    assertEquals("Add card", Payflow.text(nag, R.id.positive_btn));
    Payflow.tap(nag.findViewById(R.id.positive_btn));

    Intent flow = Payflow.startedBy(host);
    assertEquals(PaymentFlowActivity.class.getName(), flow.getComponent().getClassName());
  }

  @Test
  public void theNagIsNotShownAgainWithinAQuarterOfAnHour() {
    PaymentsUtil.showPaymentNagIfNeeded(host, host.getSupportFragmentManager(), null);
    DialogFragment first = Payflow.dialog(host, PaymentDialog.CLASS_NAME);
    first.dismissAllowingStateLoss();
    // The dismissal commits later, so the test waits for the tag to leave; the final null check
    // then measures only the second call.
    Backend.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(PaymentDialog.CLASS_NAME) == null);

    PaymentsUtil.showPaymentNagIfNeeded(host, host.getSupportFragmentManager(), null);
    // Lets any dialog the second call queued be added before the check, so an absent tag really
    // means nothing was shown.
    Payflow.settle();

    assertNull(host.getSupportFragmentManager().findFragmentByTag(PaymentDialog.CLASS_NAME));
  }
}
