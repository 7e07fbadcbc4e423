/*
 * Calls the Checkout native module through Home.js, as the JavaScript app would, with a client
 * token fetched from the backend's token endpoint, and checks the callback's error-then-result
 * pair. Card tokenization is checked for a returned nonce and for the gateway's refusal message.
 * The PayPal test runs a browser handoff in three steps. The module starts a VIEW intent, approve
 * follows its URL one step to the redirect, and that redirect is given to
 * BraintreeBrowserSwitchActivity. The home is then paused and resumed so the result reaches the
 * callback.
 */
package com.tornerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import com.braintreepayments.api.BraintreeBrowserSwitchActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonParser;
import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** NativeModules.Checkout as JavaScript calls it, with a client token the backend issued. */
@RunWith(TornerexTestRunner.class)
public class CheckoutTest {
  /**
   * A fresh Backend for each test; its store records the gateway requests that the first test
   * checks.
   */
  @Rule public Backend backend = new Backend();

  @Test
  public void cardIsTokenizedThroughTheGatewayAndTheNonceComesBack() throws Exception {
    Home home = Home.open();
    // Holds the callback's arguments; the atomic reference lets waitFor see a reply that may be
    // set off the test thread.
    AtomicReference<Object[]> reply = new AtomicReference<>();

    // The card fields are passed as strings, with the number keeping its spaces, followed by the
    // callback as the last argument.
    home.js("Checkout", "tokenizeCreditCard", clientToken(), "4111 1111 1111 1111", "12", "2031", "123", "04101", (Callback) reply::set);
    // Tokenizing goes over HTTP, so the test waits until the callback has fired.
    Backend.waitFor(() -> reply.get() != null);

    // Success is a null first argument with the nonce string second.
    assertNull(reply.get()[0]);
    assertTrue(String.valueOf(reply.get()[1]), ((String) reply.get()[1]).startsWith("tokencc_visa_"));
    // Only the prefix and suffix are matched, so the merchant id between them is not fixed by the
    // test.
    assertTrue(backend.server.getStore().getRequests().stream()
        .anyMatch(r -> r.startsWith("POST braintree/merchants/") && r.endsWith("/client_api/v1/payment_methods/credit_cards")));
  }

  @Test
  public void aRefusedCardComesBackAsTheGatewayMessage() throws Exception {
    Home home = Home.open();
    AtomicReference<Object[]> reply = new AtomicReference<>();

    home.js("Checkout", "tokenizeCreditCard", clientToken(), "4111111111111112", "12", "2031", "123", "04101", (Callback) reply::set);
    Backend.waitFor(() -> reply.get() != null);

    // A refusal reverses the pair: the gateway's message first and a null second.
    assertEquals("Credit card is invalid", reply.get()[0]);
    assertNull(reply.get()[1]);
  }

  @Test
  public void payPalIsApprovedInTheBrowserAndThePayerComesBack() throws Exception {
    Home home = Home.open();
    // Gives the module's VIEW intent for the approval page a browser to resolve to.
    installBrowser();
    AtomicReference<Object[]> reply = new AtomicReference<>();

    home.js("Checkout", "tokenizePayPal", clientToken(), "25.00", "USD", (Callback) reply::set);
    Intent browser = Backend.nextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    // The buyer approves on the page; the browser follows the redirect back to the app.
    Uri returnUri = Uri.parse(approve(browser.getData().toString()));
    // Creating the switch activity with that URI is how the return from the browser reaches the
    // SDK.
    Robolectric.buildActivity(BraintreeBrowserSwitchActivity.class, new Intent(Intent.ACTION_VIEW, returnUri)).create();
    // The test relies on the home's resume to pick up the browser result and answer the callback.
    home.controller.pause().resume();
    Backend.waitFor(() -> reply.get() != null);

    assertNull(reply.get()[0]);
    // On success the second argument is a map holding the nonce and a details map with the payer
    // and shipping address.
    ReadableMap account = (ReadableMap) reply.get()[1];
    assertTrue(account.getString("nonce").startsWith("paypal_"));
    ReadableMap details = account.getMap("details");
    assertEquals("demo@shop.example", details.getString("email"));
    assertEquals("Dana", details.getString("firstName"));
    assertEquals("Demo", details.getString("lastName"));
    assertEquals("12 Harbor St", details.getMap("shippingAddress").getString("line1"));
    assertEquals("Portland", details.getMap("shippingAddress").getString("city"));
    assertEquals("04101", details.getMap("shippingAddress").getString("postalCode"));
  }

  /** What the JavaScript app fetches with the launch options' request headers. */
  private String clientToken() throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(backend.server.getBaseUrl() + "braintree/client_token.json").openConnection();
    // The token endpoint needs the same secret that Home stores for the demo user.
    c.setRequestProperty("X-User-Secret", "demo-secret-0001");
    try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
      // The \A delimiter makes next() return the whole body as one token, which is then parsed as
      // JSON.
      return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject().get("client_token").getAsString();
    }
  }

  /** Loads the approval page as a browser would; returns where it sends the browser. */
  private static String approve(String url) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    // Redirects are not followed so the Location header can be read; the approval page must answer
    // 302.
    c.setInstanceFollowRedirects(false);
    assertEquals(302, c.getResponseCode());
    return c.getHeaderField("Location");
  }

  private static void installBrowser() {
    ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    // BROWSABLE together with both web schemes lets this activity take the approval URL, whichever
    // scheme it uses.
    filter.addCategory(Intent.CATEGORY_BROWSABLE);
    filter.addDataScheme("http");
    filter.addDataScheme("https");
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
  }
}
