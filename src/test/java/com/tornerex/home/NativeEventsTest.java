/*
 * Checks, under Robolectric, what the home screen forwards to JavaScript as "NativeEvent": deep
 * links arriving as a new intent, tapped push notifications, and in-app notifications handed to
 * the PubNub listeners of PubNubService. Each test opens a Home, usually marks JavaScript ready,
 * drives the Android side through the activity controller, then reads the recorded events in
 * order. The ordering test shows that events arriving before jsReady are held back and then
 * released in arrival order. The static helpers pass links through SplashActivity and pushes
 * through Braze's notification handling rather than building the home's intents by hand.
 */
package com.tornerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import com.appboy.push.AppboyNotificationUtils;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonParser;
import com.pubnub.api.PubNub;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import com.tornerex.base.pubnub.PubNubService;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** What reaches JavaScript as "NativeEvent" while the home is open. */
@RunWith(TornerexTestRunner.class)
public class NativeEventsTest {
  /**
   * Each test gets its own Backend through the rule; its static waitFor and nextStartedActivity
   * are used throughout.
   */
  @Rule public Backend backend = new Backend();

  @Test
  public void aLinkOpenedWhileTheHomeIsOpenReachesJavaScriptAndTheLaunchOptions() {
    Home home = Home.open();
    home.jsReady();

    // newIntent models the home already on top receiving the intent that the splash would start
    // for this link.
    home.controller.newIntent(linkToHome("tornerex://lots/2002"));

    List<Object> events = home.events("NativeEvent");
    assertEquals(1, events.size());
    assertEquals("tornerex://lots/2002", ((ReadableMap) events.get(0)).getMap("deepLink").getString("url"));
    assertEquals("2002", home.launchOptions().getString("lotId"));
  }

  @Test
  public void aPushOpenedWhileTheHomeIsOpenReachesJavaScript() throws Exception {
    Home home = Home.open();
    home.jsReady();

    openPush(pushWithExtras("{\"lot_id\":\"2001\",\"kind\":\"outbid\"}"));
    // The pause/resume cycle runs after the tap, so the home passes through onResume with the push
    // already opened, and the single event is checked only after it.
    home.controller.pause().resume();

    List<Object> events = home.events("NativeEvent");
    assertEquals(1, events.size());
    ReadableMap push = ((ReadableMap) events.get(0)).getMap("push");
    // The JSON held in the push's extra key is unpacked into the event's push map, so lot_id and
    // kind read back as the strings given.
    assertEquals("2001", push.getString("lot_id"));
    assertEquals("outbid", push.getString("kind"));
  }

  @Test
  public void linksAndPushesWaitUntilJavaScriptIsListeningThenArriveInOrder() throws Exception {
    Home home = Home.open();

    home.controller.newIntent(linkToHome("tornerex://lots/2002"));
    openPush(pushWithExtras("{\"kind\":\"won\"}"));
    home.controller.pause().resume();
    // Nothing is delivered before jsReady, even though the link and the push have both been
    // handled.
    assertTrue(home.events("NativeEvent").isEmpty());

    home.jsReady();

    List<Object> events = home.events("NativeEvent");
    // Held events are released in arrival order: the link first, the push second.
    assertEquals(2, events.size());
    assertEquals("tornerex://lots/2002", ((ReadableMap) events.get(0)).getMap("deepLink").getString("url"));
    assertEquals("won", ((ReadableMap) events.get(1)).getMap("push").getString("kind"));
  }

  @Test
  public void inAppNotificationsFromPubNubEachReachJavaScriptOnceInOrderAlsoAfterTheBackground() throws Exception {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
        Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    Home home = Home.open();
    // The service is built and created directly rather than bound; deliver waits until its pubNub
    // field is set.
    ServiceController<PubNubService> service = Robolectric.buildService(PubNubService.class).create();
    try {
      deliver(service.get(), "user-1001",
          "{\"id\":\"n-1\",\"type\":\"outbid\",\"title\":{\"text\":\"You were outbid\"},\"deeplink\":\"tornerex://lots/2001\"}");
      deliver(service.get(), "user-1001", "{\"id\":\"n-2\",\"type\":\"won\"}");
      // Delivery reaches JavaScript asynchronously, so the test polls until both events are
      // recorded before reading them.
      Backend.waitFor(() -> home.events("NativeEvent").size() >= 2);

      ReadableMap notification = ((ReadableMap) home.events("NativeEvent").get(0)).getMap("notification");
      assertEquals("n-1", notification.getString("id"));
      assertEquals("You were outbid", notification.getMap("title").getString("text"));
      assertEquals("tornerex://lots/2001", notification.getString("deeplink"));

      // The app goes to the background (the unbound service ends) and comes back.
      home.controller.pause().stop();
      // Destroying the service and creating a new one models the app leaving and returning; the
      // new instance must still reach the same home.
      service.destroy();
      service = Robolectric.buildService(PubNubService.class).create();
      home.controller.start().resume();
      deliver(service.get(), "user-1001", "{\"id\":\"n-3\",\"type\":\"outbid\"}");
      deliver(service.get(), "user-1001", "{\"id\":\"n-4\",\"type\":\"won\"}");
      Backend.waitFor(() -> home.events("NativeEvent").size() >= 4);

      List<String> ids = new ArrayList<>();
      for (Object event : home.events("NativeEvent")) {
        ids.add(((ReadableMap) event).getMap("notification").getString("id"));
      }
      // The exact list proves that each id across both service instances arrives once and in send
      // order.
      assertEquals(Arrays.asList("n-1", "n-2", "n-3", "n-4"), ids);
    } finally {
      // Destroys whichever instance is current, so a failed assertion does not leave a service
      // running.
      service.destroy();
    }
  }

  /** The intent SplashActivity (the app's link handler) sends a signed-in user's link to. */
  static Intent linkToHome(String link) {
    // setup() runs the splash through its lifecycle with an ACTION_VIEW intent; the activity it
    // starts is then taken as the intent to hand to the home.
    Robolectric.buildActivity(com.tornerex.features.splash.SplashActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
    return Backend.nextStartedActivity();
  }

  /**
   * Fills the bundle keys t, a and extra; extra holds the JSON whose fields the tests later find
   * in the push event.
   */
  static Bundle pushWithExtras(String extrasJson) {
    Bundle push = new Bundle();
    push.putString("t", "Tornerex");
    push.putString("a", "Something happened");
    push.putString("extra", extrasJson);
    return push;
  }

  /** Braze posts the push; the user taps it. */
  static void openPush(Bundle push) throws Exception {
    // handlePushMessage posts the notification and returns its id, which, together with the tag
    // appboy_notification, finds it in the shadow notification manager.
    int id = AppboyNotificationUtils.handlePushMessage(RuntimeEnvironment.getApplication(), push);
    ShadowNotificationManager notifications = org.robolectric.Shadows.shadowOf(
        (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE));
    // Sending the content intent is the tap; idling the main looper then runs whatever it posted
    // before the caller continues.
    notifications.getNotification("appboy_notification", id).contentIntent.send();
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  /** Hands a message to the service's PubNub client as its subscribe loop would. */
  private static void deliver(PubNubService service, String channel, String json) throws Exception {
    // pubNub is set some time after create(), so this polls for it before reaching into it.
    Backend.waitFor(() -> field(service, "pubNub") != null);
    PubNub pubNub = (PubNub) field(service, "pubNub");
    // Reflection walks PubNub's subscriptionManager to its listenerManager, and announce is
    // invoked on it with a fixed timetoken of 1.
    Object listeners = field(field(pubNub, "subscriptionManager"), "listenerManager");
    Method announce = listeners.getClass().getMethod("announce", PNMessageResult.class);
    announce.invoke(listeners, PNMessageResult.builder().channel(channel).subscription(null)
        .message(JsonParser.parseString(json)).timetoken(1L).build());
  }

  /**
   * Reads only fields declared on the owner's own class, ignoring access; an inherited field is
   * not found, and any reflection failure becomes an AssertionError that fails the test.
   */
  private static Object field(Object owner, String name) {
    try {
      Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
