package com.tornerex.features.payflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import com.braintreepayments.api.BraintreeBrowserSwitchActivity;
import com.google.gson.JsonObject;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.features.webview.WebViewActivity;
import com.tornerex.utils.PaymentsUtil;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Paying with PayPal: chosen in the payment method dialog, approved on the gateway's page in the
 * browser, back in the app through Braintree's browser-switch activity, and the PayPal nonce pays
 * the invoice on the backend.
 */
@RunWith(TornerexTestRunner.class)
public class PayPalTest {
  @Rule public Backend backend = new Backend();

  @Test
  public void payPalApprovedInTheBrowserPaysTheInvoice() throws Exception {
    Payflow.signIn();
    Payflow.loadInvoices(1);
    // Registered before the flow starts so that the switch to the browser resolves to an activity.
    installBrowser();
    Activity host = Payflow.host();
    PaymentsUtil.startPaymentFlow(host, "Modal");
    // Kept as a controller, not just the activity, so the flow can be paused and resumed later.
    ActivityController<PaymentFlowActivity> controller = Payflow.openController(PaymentFlowActivity.class, Payflow.startedBy(host));
    View submit = PayInvoiceTest.submitScreen(controller.get());

    Payflow.tap(submit.findViewById(R.id.update_payment_method));
    DialogFragment methods = Payflow.dialog(controller.get(), SelectPaymentMethodDialog.className);
    Payflow.tap(methods.getDialog().findViewById(R.id.btn_paypal));
    // The PayPal tap starts a VIEW intent for the gateway's approval page.
    Intent browser = Backend.nextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    // The buyer approves on the page; the browser follows the redirect back to the app.
    Uri back = Uri.parse(approve(browser.getData().toString()));
    // The redirect leads back to the app's own scheme, which the browser-switch activity handles.
    assertEquals("com.tornerex.braintree", back.getScheme());
    // Creating the switch activity with the redirect URI hands the approval to Braintree.
    Robolectric.buildActivity(BraintreeBrowserSwitchActivity.class, new Intent(Intent.ACTION_VIEW, back)).create();
    // Resuming is when the flow collects the browser-switch result and goes on to pay.
    controller.pause().resume();

    Intent page = Backend.nextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
    List<JsonObject> payments = backend.server.getStore().getRecords("payments");
    assertEquals(1, payments.size());
    assertEquals("paypal", payments.get(0).get("method").getAsString());
    assertEquals(601, payments.get(0).get("invoice_id").getAsLong());
    // After paying, the submit step names PayPal as the payment method.
    assertEquals(getString(R.string.pay_flow_payment_paypal), Payflow.text(submit, R.id.txt_payment_method_info));
  }

  private static String getString(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  /** Loads the approval page as a browser would; returns where it sends the browser. */
  private static String approve(String url) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    // Redirects are not followed, so the 302 status and its Location header can be read; that
    // Location is the return URI.
    c.setInstanceFollowRedirects(false);
    assertEquals(302, c.getResponseCode());
    return c.getHeaderField("Location");
  }

  private static void installBrowser() {
    // The component only has to exist in the package manager, because Robolectric records started
    // intents without running them.
    ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addCategory(Intent.CATEGORY_BROWSABLE);
    filter.addDataScheme("http");
    filter.addDataScheme("https");
    // The activity must be present before an intent filter can be attached to it.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
  }
}
