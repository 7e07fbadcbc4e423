/*
 * Exercises the Analytics, Authentication, Navigation and EventReceptor native modules by calling
 * their @ReactMethods through Home.js after opening the home with the demo user. Facebook events
 * are read from the SDK's debug log, which facebookEventsOn switches on together with the feature
 * flag in app_config. The event helper builds the maps that EventReceptor.send takes, and the send
 * helper unwraps the error-then-data callback. Started activities and the stored user show what
 * sign-in, logout and navigation actions did.
 */
package com.tornerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import com.appboy.Appboy;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.tapjoy.Tapjoy;
import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.home.NavigationActivity;
import com.tornerex.features.registration.RegistrationActivity;
import com.tornerex.features.settings.DebugActivity;
import com.tornerex.features.settings.SettingsActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The native modules of THReactPackage, called as the JavaScript app calls them. */
@RunWith(TornerexTestRunner.class)
public class ModulesTest {
  @Rule public Backend backend = new Backend();

  // ---- Analytics -----------------------------------------------------------------------------

  @Test
  public void productEventsGoToFacebookWhenTheFeatureIsOn() {
    // The flag and the logging are set before Home.open, as the app_config changes in the other
    // tests are.
    facebookEventsOn();
    Home home = Home.open();

    home.js("Analytics", "logProductView", "2001");
    home.js("Analytics", "logAddToCart", "USD", "19.99", "2001");
    home.js("Analytics", "logPurchase", "USD", "19.99", "2001", "electronics");

    List<String> events = facebookEvents();
    // Three calls produce three events, in call order.
    assertEquals(3, events.size());
    assertTrue(events.get(0), events.get(0).contains("\"_eventName\":\"fb_mobile_content_view\"") && events.get(0).contains("\"fb_content_id\":\"2001\""));
    // The amount passes through a float on its way into the event, so the logged sum reads
    // 19.98999 rather than 19.99.
    assertTrue(events.get(1), events.get(1).contains("\"_eventName\":\"fb_mobile_add_to_cart\"") && events.get(1).contains("\"_valueToSum\":19.98999"));
    assertTrue(events.get(2), events.get(2).contains("\"_eventName\":\"fb_mobile_purchase\"") && events.get(2).contains("\"fb_currency\":\"USD\""));
  }

  @Test
  public void theFirstBidUnlocksAnAchievementAndEveryBidIsCounted() {
    facebookEventsOn();
    Home home = Home.open();
    // Resets the count so the first logBid is the user's first bid.
    UserManager.INSTANCE.getCurrentUser().setBidsCount(0);

    home.js("Analytics", "logBid", "2001");
    home.js("Analytics", "logBid", "2002");

    List<String> events = facebookEvents();
    // Only the first bid unlocks the achievement event; the second adds no event but still counts,
    // taking the count from 0 to 2.
    assertEquals(1, events.size());
    assertTrue(events.get(0).contains("\"_eventName\":\"fb_mobile_achievement_unlocked\""));
    assertEquals(2, UserManager.INSTANCE.getCurrentUser().getBidsCount());
  }

  @Test
  public void withTheFeatureOffNothingGoesToFacebook() {
    // Logging is on but the feature flag is not, so an empty list means the module skipped
    // Facebook, not that nothing was logged.
    FacebookSdk.setIsDebugEnabled(true);
    FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    Home home = Home.open();

    home.js("Analytics", "logProductView", "2001");

    assertTrue(facebookEvents().isEmpty());
  }

  // ---- Authentication ------------------------------------------------------------------------

  @Test
  public void signInStoresTheUserAndReopensTheHome() {
    Home home = Home.open();
    // The map carries the user fields signIn stores, including a raw JSON copy under asJson.
    WritableNativeMap user = new WritableNativeMap();
    user.putString("id", "1002");
    user.putString("name", "Sam Newcomer");
    user.putString("email", "sam@shop.example");
    user.putString("secret", "sam-secret-0002");
    user.putInt("bids_count", 4);
    user.putString("asJson", "{\"id\":\"1002\",\"name\":\"Sam Newcomer\"}");

    home.js("Authentication", "signIn", user);

    // Sign-in restarts NavigationActivity.
    assertEquals(NavigationActivity.class.getName(), Backend.nextStartedActivity().getComponent().getClassName());
    assertEquals("sam@shop.example", UserManager.INSTANCE.getCurrentUser().getEmail());
    assertEquals("sam-secret-0002", UserManager.getAuthToken());
    assertEquals(4, UserManager.INSTANCE.getCurrentUser().getBidsCount());
    // The Appboy user is switched to the new id as well.
    assertEquals("1002", Appboy.getInstance(RuntimeEnvironment.getApplication()).getCurrentUser().getUserId());
  }

  @Test
  public void logoutEndsTheSessionAndOpensRegistration() {
    Home home = Home.open();

    home.js("Authentication", "logout");

    // Logout starts the home again first, then registration.
    assertEquals(NavigationActivity.class.getName(), Backend.nextStartedActivity().getComponent().getClassName());
    assertEquals(RegistrationActivity.class.getName(), Backend.nextStartedActivity().getComponent().getClassName());
    assertFalse(UserManager.isLoggedIn());
  }

  // ---- Navigation ----------------------------------------------------------------------------

  @Test
  public void navigationActionsOpenDebugAndSettingsAndLogOut() {
    Home home = Home.open();

    // The three trailing arguments are passed as null for these actions.
    home.js("Navigation", "handleAction", "debug", null, null, null);
    assertEquals(DebugActivity.class.getName(), Backend.nextStartedActivity().getComponent().getClassName());
    home.js("Navigation", "handleAction", "settings", null, null, null);
    assertEquals(SettingsActivity.class.getName(), Backend.nextStartedActivity().getComponent().getClassName());
    home.js("Navigation", "handleAction", "log_out", null, null, null);
    // log_out opens registration and clears the stored user.
    assertEquals(RegistrationActivity.class.getName(), Backend.nextStartedActivity().getComponent().getClassName());
    assertFalse(UserManager.isLoggedIn());
  }

  // ---- EventReceptor -------------------------------------------------------------------------

  @Test
  public void eventsAreDispatchedToTapjoyPollfishAndMoPub() {
    Home home = Home.open();

    // userId is given as a Double, which event() stores as an int.
    ReadableMap tapjoy = send(home, event("tapjoy", "connect", "sdkKey", "tj-key", "userId", 1001.0));
    assertTrue(tapjoy.getBoolean("handled"));
    // The handled reply comes with Tapjoy reporting itself connected.
    assertTrue(Tapjoy.isConnected());

    WritableNativeMap config = new WritableNativeMap();
    config.putString("apiKey", "pf-key");
    WritableNativeMap pollfish = event("pollfish", "start");
    pollfish.putMap("config", config);
    assertTrue(send(home, pollfish).getBoolean("handled"));

    assertTrue(send(home, event("mopub", "start", "adUnitId", "unit-1")).getBoolean("handled"));
  }

  @Test
  public void pollfishStartsWithAListOfWordsAmongItsUserAttributes() {
    Home home = Home.open();
    Bundle attributes = new Bundle();
    attributes.putStringArrayList("interests", new ArrayList<>(Arrays.asList("bags", "shoes")));
    WritableNativeMap config = new WritableNativeMap();
    config.putString("apiKey", "pf-key");
    config.putMap("userAttributes", Arguments.makeNativeMap(attributes));
    WritableNativeMap pollfish = event("pollfish", "start");
    pollfish.putMap("config", config);

    // A list of words inside userAttributes still lets the start be handled.
    assertTrue(send(home, pollfish).getBoolean("handled"));
  }

  @Test
  public void unknownEventsAreNotHandledAndMissingArgumentsAreErrors() {
    Home home = Home.open();

    // An unknown type and an unknown action both reply with handled false rather than an error.
    assertFalse(send(home, event("other", "start")).getBoolean("handled"));
    assertFalse(send(home, event("tapjoy", "dance")).getBoolean("handled"));

    AtomicReference<Object[]> reply = new AtomicReference<>();
    home.js("EventReceptor", "send", event("mopub", "loadAd"), (Callback) reply::set);
    // No wait is needed here: the missing-field check replies before the call returns, with the
    // message as the only argument.
    assertEquals(1, reply.get().length);
    assertEquals("adUnitId is required", reply.get()[0]);
  }

  // ---------------------------------------------------------------------------------------------

  private static WritableNativeMap event(String type, String action, Object... fields) {
    WritableNativeMap event = new WritableNativeMap();
    event.putString("type", type);
    event.putString("action", action);
    // fields are read as name and value pairs, so they must come in twos.
    for (int i = 0; i < fields.length; i += 2) {
      // A Double value is stored as an int; any other value is cast to String.
      if (fields[i + 1] instanceof Double) {
        event.putInt((String) fields[i], ((Double) fields[i + 1]).intValue());
      } else {
        event.putString((String) fields[i], (String) fields[i + 1]);
      }
    }
    return event;
  }

  /** NativeModules.EventReceptor.send(event, callback); the (null, data) reply's data. */
  private static ReadableMap send(Home home, WritableNativeMap event) {
    AtomicReference<Object[]> reply = new AtomicReference<>();
    home.js("EventReceptor", "send", event, (Callback) reply::set);
    // Handled events may reply later, so the helper waits for the callback before unwrapping it.
    Backend.waitFor(() -> reply.get() != null);
    assertNull(reply.get()[0]);
    return (ReadableMap) reply.get()[1];
  }

  private void facebookEventsOn() {
    // Turns the client-side Facebook events feature on before the home loads its config.
    backend.server.getStore().setDocument("app_config",
        "{\"experiments\": {}, \"features\": {\"client_side_facebook_app_events\": true}}");
    FacebookSdk.setIsDebugEnabled(true);
    FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
  }

  /** The app events the Facebook SDK made (it logs each as it queues it for upload). */
  private static List<String> facebookEvents() {
    // Scans every log line captured so far and keeps those the SDK writes as it creates an event.
    return ShadowLog.getLogs().stream()
        .filter(l -> l.msg != null && l.msg.startsWith("Created app event"))
        .map(l -> l.msg)
        .collect(Collectors.toList());
  }
}
