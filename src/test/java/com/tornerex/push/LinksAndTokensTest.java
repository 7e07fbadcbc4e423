/*
 * Drives the push entry points under Robolectric: a new FCM token given to the messaging service,
 * in-app message clicks sent through the Braze manager's listener, and DeepLinkHandler's decisions
 * on links. Each test checks the effect where it lands. That can be the token stored by the SDKs,
 * the NativeEvent events the open Home records, the next activity Robolectric saw started, or the
 * last exception recorded with Crashlytics.
 */
package com.tornerex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.appboy.Appboy;
import com.appboy.models.IInAppMessage;
import com.appboy.models.MessageButton;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.appboy.ui.inappmessage.InAppMessageCloser;
import com.facebook.react.bridge.ReadableMap;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.singular.sdk.Singular;
import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import com.tornerex.exceptions.UnknownDeepLinkException;
import com.tornerex.home.Home;
import java.util.List;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** FCM tokens, Braze in-app message clicks and the tornerex:// link rules of DeepLinkHandler. */
@RunWith(TornerexTestRunner.class)
public class LinksAndTokensTest {
  /**
   * A JUnit rule, so it is set up and torn down around each test method.
   */
  @Rule public Backend backend = new Backend();

  @Test
  public void aNewFcmTokenReachesBrazeAndAdAnalytics() {
    // buildService(...).create() runs the service's onCreate, so onNewToken reaches a created
    // service as it would on a device.
    THFirebaseService service = Robolectric.buildService(THFirebaseService.class).create().get();

    // One token must reach both SDKs: it is read back from Braze's push registration id and from
    // Singular's FCM device token.
    service.onNewToken("fcm-token-2f9c");

    assertEquals("fcm-token-2f9c", Appboy.getInstance(service).getAppboyPushMessageRegistrationId());
    assertEquals("fcm-token-2f9c", Singular.getFCMDeviceToken());
  }

  @Test
  public void clickingAnInAppMessageOrItsButtonOpensItsLinkInTheHome() throws Exception {
    // The Home is opened before the clicks, so the NativeEvent events they produce are recorded
    // where the test reads them.
    Home home = Home.open();
    InAppMessageCloser closer = new InAppMessageCloser();
    // The lambda is the interface's single abstract method and yields the message's Uri, which is
    // all the click handling reads here.
    IInAppMessage message = () -> Uri.parse("tornerex://lots/2001");

    // true from the listener means the app handled the click; this message link becomes the first
    // NativeEvent.
    assertTrue(AppboyInAppMessageManager.getInstance().getInAppMessageManagerListener()
        .onInAppMessageClicked(message, closer));
    // For a button click the link comes from the button's JSON "uri", not from the message, so
    // 2002 rather than 2001 is sent second.
    assertTrue(AppboyInAppMessageManager.getInstance().getInAppMessageManagerListener()
        .onInAppMessageButtonClicked(message, new MessageButton(new JSONObject("{\"uri\":\"tornerex://lots/2002\"}")), closer));

    // Events come in click order: index 0 is the message, index 1 the button.
    List<Object> events = home.events("NativeEvent");
    assertEquals("tornerex://lots/2001", ((ReadableMap) events.get(0)).getMap("deepLink").getString("url"));
    assertEquals("tornerex://lots/2002", ((ReadableMap) events.get(1)).getMap("deepLink").getString("url"));
  }

  // ---- DeepLinkHandler -----------------------------------------------------------------------

  @Test
  public void aSignUpParamsLinkWithALotOpensThatLotForASignedInUser() {
    Home.signInDemoUser();

    // With a null source, the started intent's view_source extra is "deep_link".
    assertTrue(DeepLinkHandler.INSTANCE.handleDeepLink(app(), Uri.parse("tornerex://signup_params?lot_id=2001&ref=mail"), null, true));

    Intent started = shadowOf(app()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("tornerex://lots/2001", started.getDataString());
    assertEquals("deep_link", started.getStringExtra("view_source"));
    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the Application
    // context rather than from an Activity.
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  @Test
  public void aSignUpParamsLinkIsLeftToTheCallerWithoutAUserOrALot() {
    // Both a user and a lot are needed: first a lot with no user, then a user with no lot, and
    // each returns false so the caller handles the link.
    assertFalse(DeepLinkHandler.INSTANCE.handleDeepLink(app(), Uri.parse("tornerex://signup_params?lot_id=2001"), null, true));
    Home.signInDemoUser();
    assertFalse(DeepLinkHandler.INSTANCE.handleDeepLink(app(), Uri.parse("tornerex://signup_params?ref=mail"), null, true));

    // A false result also means no activity was started.
    assertNull(shadowOf(app()).getNextStartedActivity());
  }

  @Test
  public void otherAppLinksOpenThroughTheLinkHandlerActivity() {
    // A tornerex link other than signup_params is handled (true), and the given source "email" is
    // passed on as view_source.
    assertTrue(DeepLinkHandler.INSTANCE.handleDeepLink(app(), Uri.parse("tornerex://home"), "email", true));

    Intent started = shadowOf(app()).getNextStartedActivity();
    assertEquals("tornerex://home", started.getDataString());
    assertEquals("email", started.getStringExtra("view_source"));
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  @Test
  public void aLinkNothingCanOpenIsLoggedAsUnknown() {
    // A foreign scheme returns false and is recorded with Crashlytics as an
    // UnknownDeepLinkException whose message holds the full Uri.
    assertFalse(DeepLinkHandler.INSTANCE.handleDeepLink(app(), Uri.parse("elsewhere://offer/9"), null, true));

    assertNull(shadowOf(app()).getNextStartedActivity());
    List<Throwable> recorded = FirebaseCrashlytics.getInstance().getRecordedExceptions();
    // Only the last recorded entry is checked, because that is the one this call added.
    Throwable last = recorded.get(recorded.size() - 1);
    assertTrue(last instanceof UnknownDeepLinkException);
    assertEquals("Unable to process: elsewhere://offer/9", last.getMessage());
  }

  @Test
  public void aLoginLinkCarriesItsTokenAndTokenParamsKeepBracketedKeys() {
    // For login/<token> the path segment becomes "token" and the host is kept as "host".
    // view_source is "email" even though the intent has no source extra.
    Bundle params = DeepLinkHandler.INSTANCE.extractLinkParams(
        new Intent(Intent.ACTION_VIEW, Uri.parse("tornerex://login/tok-55")));
    assertEquals("tok-55", params.getString("token"));
    assertEquals("login", params.getString("host"));
    assertEquals("email", params.getString("view_source"));

    // Only keys of the form token[name] are kept, stored under the bracketed name.
    // token[user_secret]=s-1 gives user_secret=s-1, while x=1 and other[a]=2 are dropped, so the
    // size is 1.
    Bundle token = DeepLinkHandlerKtKt.getTokenParams(Uri.parse("tornerex://login?token[user_secret]=s-1&x=1&other[a]=2"));
    assertEquals("s-1", token.getString("user_secret"));
    assertEquals(1, token.size());
  }

  /**
   * Robolectric's application for the current test; its shadow records the activities that were
   * started.
   */
  private static Application app() {
    return RuntimeEnvironment.getApplication();
  }
}
