/*
 * Drives WebViewActivity, opened through its own intent builder, and checks how it loads pages and
 * routes tapped links. Before each test, signedIn stores a signed-in user and empties the invoice
 * cache. The open helper then builds and sets up the activity and idles the main looper, so the
 * first load or the offline dialog is already in place. Loads are read from the WebView shadow's
 * last URL and extra headers. engineLoads replays a load over HTTP and then fires onPageFinished.
 * tapLink passes a URL to the installed WebViewClient, and the started intents or new loads show
 * where the app sent it.
 */
package com.tornerex.features.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.home.NavigationActivity;
import com.tornerex.features.payflow.InvoiceCache;
import com.tornerex.features.payflow.model.Invoice;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The in-app browser started by the intent its callers build (WebViewActivity.buildIntentForUrl),
 * against the backend stand-in. Robolectric's WebView has no engine: a page load is the engine's
 * request made here with the URL and headers the app gave the view, and a link tap is the engine
 * asking the app's WebViewClient whether to take the link.
 */
@RunWith(TornerexTestRunner.class)
public class WebViewTest {
  /**
   * A fresh Backend for each test; its server's base URL is the own host that the pages and links
   * below point at.
   */
  @Rule public Backend backend = new Backend();

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Set in signedIn; paths are appended without a leading slash, so the URL ends in one.
   */
  private String base;

  @Before
  public void signedIn() {
    User user = new User();
    user.setId("1001");
    // The secret stored here is what the first test expects back as the X-User-Secret header.
    user.setSecret("demo-secret-0001");
    UserManager.storeUser(user, true);
    base = backend.server.getBaseUrl();
    // An empty cache makes every pay-flow id unknown unless a test adds invoices, as the pay-flow
    // test does for 601; the link rules test relies on it for 999.
    InvoiceCache.getInstance().setInvoices(Collections.<Invoice>emptyList());
  }

  @Test
  public void pageFromTheBackendLoadsWithTheAppsHeaders() throws Exception {
    WebViewActivity screen = open(base + "pages/faq");
    WebView web = screen.findViewById(R.id.webView);
    ShadowWebView view = shadowOf(web);

    // open already issued the first load; the shadow records the URL and headers the app passed to
    // the view.
    assertEquals(base + "pages/faq", view.getLastLoadedUrl());
    Map<String, String> headers = view.getLastAdditionalHttpHeaders();
    assertEquals("demo-secret-0001", headers.get("X-User-Secret"));
    assertEquals("true", headers.get("X-Web-View-Request"));

    // The replayed request must reach the server with those headers and get 200; engineLoads also
    // fires onPageFinished, which the two visibility checks depend on.
    String page = engineLoads(web);
    assertTrue(page.contains("<title>Frequently asked questions</title>"));
    // The store records each request as method plus path, with no leading slash.
    assertTrue(backend.server.getStore().getRequests().contains("GET pages/faq"));
    assertEquals(View.VISIBLE, web.getVisibility());
    assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
  }

  @Test
  public void ownHostLotLinkOpensTheLotScreen() {
    WebViewActivity screen = open(base + "pages/faq");

    // True means the client handled the link itself instead of letting the view load it.
    assertTrue(tapLink(screen, base + "lots/107"));

    // lots/107 on the base host becomes a LotActivity intent whose lot_id is the path's number,
    // read as a long.
    Intent lot = Backend.nextStartedActivity();
    assertEquals("com.tornerex.features.lots.LotActivity", lot.getComponent().getClassName());
    assertEquals(107L, lot.getLongExtra("lot_id", 0));
  }

  @Test
  public void liveNowLinkGoesHome() {
    WebViewActivity screen = open(base + "pages/faq");

    // With native_live_now=1 the app takes the link and starts NavigationActivity instead of
    // loading the page.
    assertTrue(tapLink(screen, base + "pages/rewards?native_live_now=1"));

    assertEquals(NavigationActivity.class.getName(), Backend.nextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void payFlowLinkStartsThePaymentFlowForThatInvoice() {
    // The cached invoice pairs invoice 601 with lot 107, so the link's id can be looked up to find
    // the lot.
    InvoiceCache.getInstance().setInvoices(Collections.singletonList(
        new Invoice(601L, 107L, "$23.99", null, null, "Leather wallet", null)));
    WebViewActivity screen = open(base + "pages/faq");

    assertTrue(tapLink(screen, base + "pages/faq?native_pay_flow=601"));

    // The payment flow is started for a result, so it appears in the activity's for-result queue
    // rather than in the application's started activities.
    Intent pay = shadowOf(screen).getNextStartedActivityForResult().intent;
    assertEquals("com.tornerex.features.payflow.PaymentFlowActivity", pay.getComponent().getClassName());
    // Both extras are longs: the invoice id from the query parameter and the lot id from the
    // cached invoice.
    assertEquals(601L, pay.getExtras().get("com.tornerex.features.payflow.PaymentFlowActivity.extra.invoice_id"));
    assertEquals(107L, pay.getExtras().get("com.tornerex.features.payflow.PaymentFlowActivity.extra.lot_id"));
  }

  @Test
  public void linkWithoutAWebPageGoesToTheAppThatTakesIt() {
    WebViewActivity screen = open(base + "pages/faq");
    // Registers an outside activity that views mailto links, so the app's VIEW intent has a target
    // to resolve to.
    installAppFor("mailto");

    assertTrue(tapLink(screen, "mailto:help@shop.example"));

    // The app passes the URI unchanged to the outside app with ACTION_VIEW.
    Intent out = Backend.nextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, out.getAction());
    assertEquals(Uri.parse("mailto:help@shop.example"), out.getData());
  }

  @Test
  public void linkRules() {
    WebViewActivity screen = open(base + "pages/faq");
    WebView web = screen.findViewById(R.id.webView);
    // An http handler exists here, so any case below that still loads in place shows that the app
    // chose the web view, not that a browser was lacking.
    installAppFor("http");

    // Another host's page loads in place, without the app's headers.
    assertTrue(tapLink(screen, "http://elsewhere.example/help"));
    assertEquals("http://elsewhere.example/help", shadowOf(web).getLastLoadedUrl());
    // No extra headers, so the user's secret is not sent to the other host.
    assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().isEmpty());
    assertNull(shadowOf(app).getNextStartedActivity());

    // An invoice the app doesn't hold: the page loads in place, with the headers.
    assertTrue(tapLink(screen, base + "pages/faq?native_pay_flow=999"));
    assertEquals(base + "pages/faq?native_pay_flow=999", shadowOf(web).getLastLoadedUrl());
    // The header check shows the reload took the same path as an own-host page load.
    assertEquals("true", shadowOf(web).getLastAdditionalHttpHeaders().get("X-Web-View-Request"));
    // No payment flow is started for an invoice that is not in the cache.
    assertNull(shadowOf(screen).getNextStartedActivityForResult());

    // A lot link whose id is not a number goes to the outside browser.
    assertTrue(tapLink(screen, base + "lots/featured"));
    // Because featured is not a number, the lot route does not apply; the app sends the link out
    // with ACTION_VIEW, and the http handler installed above receives it.
    Intent out = Backend.nextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, out.getAction());
    assertEquals(Uri.parse(base + "lots/featured"), out.getData());

    // A lot path on another host is not the app's lot.
    assertTrue(tapLink(screen, "http://elsewhere.example/lots/107"));
    // The host is checked before the path: the lot-shaped path loads in the view and no activity
    // starts.
    assertEquals("http://elsewhere.example/lots/107", shadowOf(web).getLastLoadedUrl());
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void offlineShowsTheNoConnectionDialogInsteadOfLoading() {
    ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
    // With no active network, the screen treats the device as offline.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    WebViewActivity screen = open(base + "pages/faq");

    // No load was ever issued to the view.
    assertNull(shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
    // The alert dialog fragment is found under the tag ARG_PREFIX, and its title view is compared
    // with the no-connection title string.
    TextView title = ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager()
        .findFragmentByTag(com.tornerex.base.dialog.AlertDialogFragment.ARG_PREFIX)).getDialog().findViewById(R.id.title);
    assertEquals(app.getString(R.string.no_connection_dialog_title), title.getText().toString());
  }

  // ---- the program's start, the engine and the user's taps ----

  private WebViewActivity open(String url) {
    // Built as callers build it, through the Kotlin companion, with Help as the title argument.
    Intent intent = WebViewActivity.Companion.buildIntentForUrl(app, url, "Help");
    // setup takes the activity through create, start and resume, so it is visible and has made its
    // first decision about loading.
    WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    idle();
    return screen;
  }

  /** What the engine does for the view's last load: the request, then onPageFinished. */
  private static String engineLoads(WebView web) throws Exception {
    ShadowWebView view = shadowOf(web);
    // Opens a real HTTP connection to the URL the view last loaded.
    HttpURLConnection c = (HttpURLConnection) new URL(view.getLastLoadedUrl()).openConnection();
    // Copies the app's extra headers so the server sees what the engine would have sent.
    for (Map.Entry<String, String> h : view.getLastAdditionalHttpHeaders().entrySet()) {
      c.setRequestProperty(h.getKey(), h.getValue());
    }
    // getResponseCode sends the request; any status but 200 fails the test here.
    assertEquals(200, c.getResponseCode());
    String page;
    try (InputStream in = c.getInputStream()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      // read returns -1 at end of stream, which ends the loop; with a 4096-byte buffer it does not
      // return 0.
      for (int n; (n = in.read(buf)) > 0; ) {
        out.write(buf, 0, n);
      }
      page = new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
    // Fired only after the body is read, in the engine's order, with the same URL the view loaded.
    view.getWebViewClient().onPageFinished(web, view.getLastLoadedUrl());
    idle();
    return page;
  }

  /** A tapped link as the engine hands it to the app's WebViewClient; true when the app takes it. */
  private static boolean tapLink(WebViewActivity screen, String url) {
    WebView web = screen.findViewById(R.id.webView);
    WebViewClient client = shadowOf(web).getWebViewClient();
    // The request describes a main-frame, user-gestured GET that is not a redirect, which is the
    // shape of an ordinary link tap.
    boolean taken = client.shouldOverrideUrlLoading(web, new WebResourceRequest() {
      @Override public Uri getUrl() { return Uri.parse(url); }
      @Override public boolean isForMainFrame() { return true; }
      @Override public boolean isRedirect() { return false; }
      @Override public boolean hasGesture() { return true; }
      @Override public String getMethod() { return "GET"; }
      @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    });
    // Idles so any activity start or load the client posted is done before the caller checks.
    idle();
    return taken;
  }

  /** An app on the device that views links of the scheme (a browser, a mail app). */
  private void installAppFor(String scheme) {
    // The component only has to exist in the shadow package manager so an intent can resolve to
    // it.
    ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    // An implicit intent passed to startActivity only matches filters that have CATEGORY_DEFAULT.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme(scheme);
    // The activity is added first, then the filter is attached to that component.
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
  }

  private static void idle() {
    // Runs every task queued on the main looper, so work the app posted takes effect before the
    // next assertion.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
