/*
 * Drives the placement widget end to end from the JavaScript side. Setup signs a user in, opens
 * the navigation activity, waits for the React context, fetches the native module and mounts the
 * widget view under a fixed react tag. Each test calls initialize and execute through the module,
 * then pumps the main looper with Backend.waitFor until a callback, height, event or diagnostic
 * shows up. It then checks the widget's views, the JavaScript calls the context recorded, and what
 * the test server stored under executes, events and diagnostics. The link-screen tests follow a
 * positive-button click into the link activity and call its web view client directly.
 */
package com.rokt.roktsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewAnimator;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.gson.JsonObject;
import com.rokt.roktsdk.internal.linkscreen.LinkActivity;
import com.rokt.roktsdk.internal.viewdata.LinkLaunchViewData;
import com.reactlibrary.RNRoktWidgetModule;
import com.reactlibrary.RNRoktWidgetPackage;
import com.reactlibrary.RNRoktWidgetViewManager;
import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import com.tornerex.backend.RoktRoutes;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.home.NavigationActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The placement widget as the JavaScript app uses it: through the app's React Native host, the
 * RNRoktWidget module (initialize, execute) and the RoktNativeWidget view, against the backend
 * stand-in's rokt/ routes.
 */
@RunWith(TornerexTestRunner.class)
public class PlacementWidgetTest {
  static final String TAG_ID = "demo-tag-0001";
  static final String VIEW = "order_confirmation";
  /**
   * The widget view's id and the value every placeholder map carries; heights() filters
   * receiveEvent calls on this same number, so the view id and the placeholder value have to stay
   * equal.
   */
  static final int REACT_TAG = 41;

  /**
   * Backend starts the server and sets the base-URL system properties before each test, then
   * clears them and destroys any services it started afterwards.
   */
  @Rule public Backend backend = new Backend();

  Activity activity;
  ReactApplicationContext reactContext;
  RNRoktWidgetModule module;
  Widget widget;

  @Before
  public void startJavaScriptSide() {
    // The app's React Native host runs in NavigationActivity for a signed-in user.
    User user = new User();
    user.setId("1");
    user.setSecret("demo-secret-0001");
    UserManager.storeUser(user, true);
    // setup() runs the activity through its lifecycle; the React root view is then searched for
    // under the window's decor view.
    activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
    // A one-element array lets the waitFor lambda store the root view it finds, because a lambda
    // can only capture effectively final locals.
    ReactRootView[] root = new ReactRootView[1];
    // Polls until the root view exists and its instance manager has a current React context; both
    // may still be missing right after the activity is set up.
    Backend.waitFor(() -> (root[0] = rootView(activity.getWindow().getDecorView())) != null
        && root[0].getReactInstanceManager().getCurrentReactContext() != null);
    reactContext = (ReactApplicationContext) root[0].getReactInstanceManager().getCurrentReactContext();
    module = (RNRoktWidgetModule) reactContext.getNativeModule("RNRoktWidget");
    // <RoktNativeWidget/> mounted in the root view, as React Native's UI manager makes it.
    RNRoktWidgetViewManager viewManager =
        (RNRoktWidgetViewManager) new RNRoktWidgetPackage().createViewManagers(reactContext).get(0);
    assertEquals("RoktNativeWidget", viewManager.getName());
    // The view is created directly, as React Native's UI manager would create it, with a themed
    // context over the activity.
    widget = viewManager.createViewInstance(new ThemedReactContext(reactContext, activity));
    widget.setId(REACT_TAG);
    root[0].addView(widget, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  /**
   * Depth-first search of the view tree that returns the first ReactRootView found. It returns
   * null when none is attached yet, which keeps the waitFor in setup polling.
   */
  static ReactRootView rootView(View view) {
    if (view instanceof ReactRootView) {
      return (ReactRootView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        ReactRootView found = rootView(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** JavaScript: initialize, then execute the order confirmation view into the widget. */
  void showPlacement(String placeholder) {
    // initialize comes before execute, in the same order the JavaScript side calls them.
    module.initialize(TAG_ID, "6.5.0");
    WritableMap attributes = Arguments.createMap();
    attributes.putString("email", "demo@shop.example");
    attributes.putString("country", "US");
    WritableMap placeholders = Arguments.createMap();
    // The placeholder name maps to REACT_TAG. Location1 is the name the seeded placement uses;
    // aPlaceholderWithoutAPlacementUnloads passes Location9 to get NO_OFFERS instead.
    placeholders.putInt(placeholder, REACT_TAG);
    module.execute(VIEW, attributes, placeholders);
  }

  View currentOffer() {
    // The offers sit in a ViewAnimator, and its current child is the offer on screen, so after a
    // negative answer this returns the next offer.
    ViewAnimator offers = widget.findViewById(R.id.offers_container);
    return offers.getCurrentView();
  }

  String text(View parent, int id) {
    // Buttons work here too because Button is a TextView. A missing id fails with
    // NullPointerException.
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  /** The "RoktCallback" events JavaScript got: callbackValue, and reason for onUnload. */
  List<String> callbacks() {
    List<String> out = new ArrayList<>();
    // getJSCalls holds every call the native side made into JavaScript, in order, and only emit
    // calls named RoktCallback are kept.
    for (ReactContext.JSCall call : reactContext.getJSCalls()) {
      if (call.method.equals("emit") && "RoktCallback".equals(call.args.get(0))) {
        ReadableMap event = (ReadableMap) call.args.get(1);
        // An onUnload with reason FINISHED becomes "onUnload FINISHED", while onLoad has no reason
        // and stays "onLoad"; the tests' contains checks match these exact strings.
        out.add(event.getString("callbackValue") + (event.hasKey("reason") ? " " + event.getString("reason") : ""));
      }
    }
    return out;
  }

  /** The heights (dp) sent to JavaScript for the widget's react tag. */
  List<String> heights() {
    List<String> out = new ArrayList<>();
    for (ReactContext.JSCall call : reactContext.getJSCalls()) {
      // receiveEvent's arguments are the view's tag, the event name and a payload map, and only
      // onWidgetHeightChanged for REACT_TAG counts.
      if (call.method.equals("receiveEvent") && call.args.get(0).equals(REACT_TAG)
          && call.args.get(1).equals("onWidgetHeightChanged")) {
        out.add(((ReadableMap) call.args.get(2)).getString("height"));
      }
    }
    return out;
  }

  List<String> events() {
    List<String> out = new ArrayList<>();
    // Each stored event becomes its eventType and parentGuid joined by a space, for example
    // "Impression placement-embedded-1", which is the form the tests wait for.
    for (JsonObject e : RoktRoutes.records(backend.server, "events")) {
      out.add(e.get("eventType").getAsString() + " " + e.get("parentGuid").getAsString());
    }
    return out;
  }

  @Test
  public void javaScriptsWidgetShowsThePlacementsOfferFooterAndButtons() {
    showPlacement("Location1");
    // The views are read only once onLoad has reached JavaScript.
    Backend.waitFor(() -> callbacks().contains("onLoad"));

    assertEquals(View.VISIBLE, widget.getVisibility());
    View offer = currentOffer();
    assertEquals("Your first three issues free", text(offer, R.id.rokt_offer_title));
    assertTrue(text(offer, R.id.rokt_offer_content).startsWith("Add a print magazine to your order"));
    assertEquals("Yes please", text(offer, R.id.positive_button));
    assertEquals("No thanks", text(offer, R.id.negative_button));
    assertEquals("Privacy policy", text(widget, R.id.rokt_privacy_policy));
    assertEquals("Partner privacy", text(widget, R.id.partner_privacy_policy));
    // The first stored execute request must carry the view name, tag id and attributes that
    // showPlacement sent.
    JsonObject execute = RoktRoutes.records(backend.server, "executes").get(0);
    assertEquals(VIEW, execute.get("view_name").getAsString());
    assertEquals(TAG_ID, execute.get("tag_id").getAsString());
    assertEquals("demo@shop.example", execute.getAsJsonObject("attributes").get("email").getAsString());
    // The server's settings are kept: its client timeout bounds the next placement requests.
    assertEquals(8000L, activity.getSharedPreferences("rokt_sdk_preferences", 0).getLong("clientTimeoutMilliseconds", 0));
  }

  @Test
  public void aButtonsLinkOpensTheLinkScreenWithItsPage() {
    showPlacement("Location1");
    Backend.waitFor(() -> callbacks().contains("onLoad"));

    currentOffer().findViewById(R.id.positive_button).performClick();

    // Polls until the click's startActivity has been recorded, then returns its intent.
    Intent intent = Backend.nextStartedActivity();
    assertEquals(LinkActivity.class.getName(), intent.getComponent().getClassName());
    // Robolectric only records started activities, so the link screen is built from the captured
    // intent here.
    Activity linkScreen = Robolectric.buildActivity(LinkActivity.class, intent).setup().get();
    String page = backend.server.getBaseUrl() + "rokt/pages/magazine";
    // The intent's URL and the URL the web view actually loaded must both be the page under the
    // server's rokt/ path.
    assertEquals(page, ((LinkLaunchViewData) intent.getSerializableExtra("LINK_LAUNCH_VIEWDATA")).getUrl());
    assertEquals(page, Shadows.shadowOf((WebView) linkScreen.findViewById(R.id.webview)).getLastLoadedUrl());
  }

  @Test
  public void theSessionsEventsReachTheBackend() {
    showPlacement("Location1");
    // The click happens only after the impression is stored, so both events are there to check
    // against one execute.
    Backend.waitFor(() -> events().contains("Impression placement-embedded-1"));

    currentOffer().findViewById(R.id.positive_button).performClick();

    Backend.waitFor(() -> events().contains("PositiveEngagement offer-magazine"));
    // The session id comes from the stored execute request, and every stored event must carry it
    // along with the tag id.
    String session = RoktRoutes.records(backend.server, "executes").get(0).get("session_id").getAsString();
    for (JsonObject event : RoktRoutes.records(backend.server, "events")) {
      assertEquals(session, event.get("sessionId").getAsString());
      assertEquals(TAG_ID, event.get("tag_id").getAsString());
    }
  }

  @Test
  public void aColourTheWidgetCannotReadReachesTheBackendAsADiagnostic() {
    // Swaps the seed's background colour for an unparsable value before the placement is
    // requested. The regex escapes the braces; if the seed's text no longer matches, replaceFirst
    // leaves it unchanged and the wait below times out after ten seconds.
    backend.server.getStore().setDocument("rokt", seed().replaceFirst(
        "\"backgroundColor\": \\{\"light\": \"#FFFFFF\", \"dark\": \"#202124\"\\}",
        "\"backgroundColor\": {\"light\": \"not-a-colour\"}"));
    showPlacement("Location1");
    Backend.waitFor(() -> !RoktRoutes.records(backend.server, "diagnostics").isEmpty());

    JsonObject diagnostic = RoktRoutes.records(backend.server, "diagnostics").get(0);
    assertEquals("VIEW", diagnostic.get("code").getAsString());
    // The diagnostic's stack trace must name the unreadable colour, and its session id must be the
    // one from the execute request.
    assertTrue(diagnostic.get("stackTrace").getAsString().contains("Unknown color"));
    assertEquals(RoktRoutes.records(backend.server, "executes").get(0).get("session_id").getAsString(),
        diagnostic.get("sessionId").getAsString());
    // The placement is shown all the same.
    assertEquals("Yes please", text(currentOffer(), R.id.positive_button));
  }

  @Test
  public void theWidgetsHeightIsSentToJavaScript() {
    showPlacement("Location1");
    Backend.waitFor(() -> !heights().isEmpty());

    int height = Integer.parseInt(heights().get(0));
    assertTrue(height > 0);
    // The sent height is in dp: the measured pixels divided by the display density, then rounded.
    // For example, 300 px at density 2.0 gives 150.
    assertEquals(Math.round(widget.getMeasuredHeight() / activity.getResources().getDisplayMetrics().density), height);
  }

  @Test
  public void answeringTheLastOfferCollapsesTheWidgetAndUnloadsIt() {
    showPlacement("Location1");
    Backend.waitFor(() -> callbacks().contains("onLoad"));

    // A negative answer on the first offer moves the animator on to the second offer.
    currentOffer().findViewById(R.id.negative_button).performClick();
    assertEquals("Round up for the food bank", text(currentOffer(), R.id.rokt_offer_title));
    Button notNow = currentOffer().findViewById(R.id.negative_button);
    assertEquals("Not now", notNow.getText().toString());
    // Answering the last offer is checked without waiting: the widget is gone, the last height
    // sent is "0", and onUnload FINISHED has been emitted.
    notNow.performClick();

    assertEquals(View.GONE, widget.getVisibility());
    assertEquals("0", heights().get(heights().size() - 1));
    assertTrue(callbacks().contains("onUnload FINISHED"));
    // Each answer's event is posted on its own, so they may reach the server in either order.
    Backend.waitFor(() -> events().contains("NegativeEngagement offer-charity")
        && events().contains("NegativeEngagement offer-magazine"));
  }

  @Test
  public void aTagIdTheServerDoesNotKnowShowsNothing() {
    // Called directly instead of through showPlacement so that an unknown tag id can be passed.
    module.initialize("unknown-tag", "6.5.0");
    module.execute(VIEW, Arguments.createMap(), placeholder("Location1"));

    Backend.waitFor(() -> callbacks().contains("onUnload INIT_FAILED"));
    // No execute request reaches the server, and the widget gets no child views.
    assertTrue(RoktRoutes.records(backend.server, "executes").isEmpty());
    assertEquals(0, widget.getChildCount());
  }

  @Test
  public void aFailedPlacementRequestIsReportedAndUnloads() {
    // failNext makes the next call to the placements route answer 500, which leads to onUnload
    // with reason REQUEST_FAILED.
    backend.server.failNext("rokt/v1/placements", 500, "Placements are down");
    showPlacement("Location1");

    Backend.waitFor(() -> callbacks().contains("onUnload REQUEST_FAILED"));
    Backend.waitFor(() -> !RoktRoutes.records(backend.server, "diagnostics").isEmpty());
    // A failed placement request is reported with the diagnostic code EXECUTE.
    assertEquals("EXECUTE", RoktRoutes.records(backend.server, "diagnostics").get(0).get("code").getAsString());
    assertEquals(0, widget.getChildCount());
  }

  @Test
  public void aPlaceholderWithoutAPlacementUnloads() {
    showPlacement("Location9");

    // No child views are added, so nothing is shown.
    Backend.waitFor(() -> callbacks().contains("onUnload NO_OFFERS"));
    assertEquals(0, widget.getChildCount());
  }

  /** The link screen of the first offer's positive button, as the click opens it. */
  Activity openLinkScreen() {
    // Shares the first steps of aButtonsLinkOpensTheLinkScreenWithItsPage, then returns the built
    // link screen.
    showPlacement("Location1");
    Backend.waitFor(() -> callbacks().contains("onLoad"));
    currentOffer().findViewById(R.id.positive_button).performClick();
    return Robolectric.buildActivity(LinkActivity.class, Backend.nextStartedActivity()).setup().get();
  }

  /**
   * Reads, through the shadow, the client the link screen installed on its web view, so the tests
   * can call its callbacks directly.
   */
  static WebViewClient webViewClient(Activity linkScreen) {
    return Shadows.shadowOf((WebView) linkScreen.findViewById(R.id.webview)).getWebViewClient();
  }

  @Test
  public void aLinkToAnotherAppLeavesTheLinkScreenForThatApp() {
    Activity linkScreen = openLinkScreen();
    WebView webView = linkScreen.findViewById(R.id.webview);

    // A page on the test server stays in the web view (false). A mailto link is handed off (true)
    // and starts an ACTION_VIEW activity with the same URI.
    assertFalse(webViewClient(linkScreen).shouldOverrideUrlLoading(webView, backend.server.getBaseUrl() + "rokt/pages/magazine-terms"));
    assertTrue(webViewClient(linkScreen).shouldOverrideUrlLoading(webView, "mailto:offers@shop.example"));
    Intent mail = Shadows.shadowOf(linkScreen).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, mail.getAction());
    assertEquals("mailto:offers@shop.example", mail.getDataString());
  }

  @Test
  public void aPageWhoseHostIsNotFoundClosesTheLinkScreenAndIsReported() {
    Activity linkScreen = openLinkScreen();
    WebView webView = linkScreen.findViewById(R.id.webview);

    // The error is delivered by hand, with a host-lookup code on a main-frame request.
    webViewClient(linkScreen).onReceivedError(webView, mainFrame(), new WebResourceError() {
      @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
      @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
    });

    // The link screen must finish, and a WEBVIEW diagnostic carrying the error text and the
    // execute's session id must reach the server.
    assertTrue(linkScreen.isFinishing());
    Backend.waitFor(() -> !RoktRoutes.records(backend.server, "diagnostics").isEmpty());
    JsonObject diagnostic = RoktRoutes.records(backend.server, "diagnostics").get(0);
    assertEquals("WEBVIEW", diagnostic.get("code").getAsString());
    assertTrue(diagnostic.get("stackTrace").getAsString().contains("ERR_NAME_NOT_RESOLVED"));
    assertEquals(RoktRoutes.records(backend.server, "executes").get(0).get("session_id").getAsString(),
        diagnostic.get("sessionId").getAsString());
  }

  /**
   * A GET request for the main frame whose host is not the test server's.
   */
  static WebResourceRequest mainFrame() {
    return new WebResourceRequest() {
      @Override public Uri getUrl() { return Uri.parse("https://nowhere.shop.example/"); }
      @Override public boolean isForMainFrame() { return true; }
      @Override public boolean isRedirect() { return false; }
      @Override public boolean hasGesture() { return true; }
      @Override public String getMethod() { return "GET"; }
      @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    };
  }

  /** The backend stand-in's seed for the SDK's server. */
  static String seed() {
    try {
      // The path is relative to the test run's working directory. A missing or unreadable file
      // fails the test through AssertionError, so callers don't have to declare IOException.
      return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/backend/seed/rokt.json")), "UTF-8");
    } catch (java.io.IOException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Builds the same map as showPlacement, for tests that call initialize and execute themselves.
   */
  WritableMap placeholder(String name) {
    WritableMap placeholders = Arguments.createMap();
    placeholders.putInt(name, REACT_TAG);
    return placeholders;
  }
}
