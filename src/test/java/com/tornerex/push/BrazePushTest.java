/*
 * Builds pushes in Braze's bundle format and hands them to the Braze SDK's handlePushMessage,
 * which posts them through the app's notification setup. The posted notifications are read back
 * from Robolectric's shadow NotificationManager under the tag appboy_notification and the returned
 * id. The tests cover the channels that exist at start, and the channel and title a push is shown
 * with. They also cover countdown pushes, reposted plainly at their start time unless dismissed,
 * and what tapping a push starts. Only the Backend rule is applied here.
 */
package com.tornerex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import com.appboy.push.AppboyNotificationUtils;
import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import com.tornerex.features.splash.SplashActivity;
import com.tornerex.home.Home;
import java.util.HashMap;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Braze pushes as the Braze SDK posts them, through the app's notification factory and receiver. */
@RunWith(TornerexTestRunner.class)
public class BrazePushTest {
  @Rule public Backend backend = new Backend();

  @Test
  public void theAppCreatesItsNotificationChannelsAtStart() {
    Map<String, Integer> channels = new HashMap<>();
    // Nothing is posted first, so these channels must exist from application start alone.
    for (NotificationChannel c : notificationManager().getNotificationChannels()) {
      channels.put(c.getId(), c.getImportance());
    }

    assertEquals(Integer.valueOf(NotificationManager.IMPORTANCE_HIGH), channels.get("th_bids"));
    assertEquals(Integer.valueOf(NotificationManager.IMPORTANCE_HIGH), channels.get("th_items"));
    assertEquals(Integer.valueOf(NotificationManager.IMPORTANCE_LOW), channels.get("th_orders"));
    assertEquals(Integer.valueOf(NotificationManager.IMPORTANCE_DEFAULT), channels.get("th_promotions"));
    // Exactly seven channels carry the th_ prefix; the four checked above are among them.
    assertEquals(7, channels.keySet().stream().filter(id -> id.startsWith("th_")).count());
  }

  @Test
  public void aPushIsShownOnTheChannelItNames() {
    int id = post(push("You were outbid", "th_bids", null));

    Notification shown = shown(id);
    assertEquals("th_bids", shown.getChannelId());
    assertEquals("You were outbid", shown.extras.getString(Notification.EXTRA_TITLE));
    // A push without a starts_at extra shows no chronometer.
    assertFalse(shown.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
  }

  @Test
  public void aPushForALaterStartCountsDownAndIsRepostedPlainWhenItStarts() {
    // starts_at is in seconds, two seconds ahead: with now at 5,000,400 ms it is 5002, and the
    // notification's when must be 5,002,000 ms.
    long startsAt = System.currentTimeMillis() / 1000 + 2;
    int id = post(push("Auction starts soon", "th_alerts", "{\"starts_at\":\"" + startsAt + "\"}"));

    Notification countdown = shown(id);
    assertTrue(countdown.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
    assertEquals(startsAt * 1000, countdown.when);

    // After the start passes, the notification under the same id must be replaced by one without a
    // chronometer but with the same title.
    Backend.waitFor(() -> !shown(id).extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
    assertEquals("Auction starts soon", shown(id).extras.getString(Notification.EXTRA_TITLE));
  }

  @Test
  public void aDismissedCountdownIsNotRepostedWhenItStarts() throws Exception {
    long startsAt = System.currentTimeMillis() / 1000 + 3;
    int id = post(push("Auction starts soon", "th_alerts", "{\"starts_at\":\"" + startsAt + "\"}"));
    Notification countdown = shown(id);

    // Cancelling removes it and sending its deleteIntent does what a swipe would; the main looper
    // is idled so the receiver runs.
    notificationManager().cancel("appboy_notification", id);
    countdown.deleteIntent.send();
    shadowOf(Looper.getMainLooper()).idle();
    // Sleeps until one second past the start, clamped at zero: with startsAt 5003 and now at
    // 5,003,200 ms it sleeps 800 ms.
    Thread.sleep(Math.max(0, startsAt * 1000 + 1000 - System.currentTimeMillis()));

    // Still null after the start time means no plain copy was reposted.
    assertNull(shadowOf(notificationManager()).getNotification("appboy_notification", id));
  }

  @Test
  public void openingAPushWithALotLinkBringsUpTheHomeOnThatLot() throws Exception {
    Home.signInDemoUser();
    Bundle push = push("Your lot", "th_items", null);
    // The uri extra gives the push a lot link to follow when tapped.
    push.putString("uri", "tornerex://lots/2001");
    int id = post(push);

    shown(id).contentIntent.send();
    shadowOf(Looper.getMainLooper()).idle();
    Intent link = Backend.nextStartedActivity();

    // The link intent is resolved through the package manager, since it may name no component, and
    // must land on the splash.
    assertEquals(SplashActivity.class.getName(),
        RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
    // NEW_TASK is required because the intent is started from outside an activity.
    assertTrue((link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    // The splash's launch options must carry the lot id taken from the link.
    assertEquals("2001", Home.fromSplash(link).launchOptions().getString("lotId"));
  }

  @Test
  public void openingAPushWithoutALinkKeepsItsExtrasForTheAppAndOpensIt() throws Exception {
    int id = post(push("A deal for you", "th_promotions", "{\"deal_id\":\"77\"}"));

    shown(id).contentIntent.send();
    shadowOf(Looper.getMainLooper()).idle();

    try {
      // Without a link, the push's extras are kept on the handler singleton for the app to pick
      // up, and the splash is started.
      assertEquals("77", PushNotificationHandler.getInstance().getPendingExtras().getString("deal_id"));
      assertEquals(SplashActivity.class.getName(), Backend.nextStartedActivity().getComponent().getClassName());
    } finally {
      PushNotificationHandler.getInstance().setPendingExtras(null); // kept for the process, as the home would take it
    }
  }

  // ---------------------------------------------------------------------------------------------

  static Bundle push(String title, String channel, String extrasJson) {
    // Title goes under t, a fixed body under a and the channel id under ab_nc; the extras JSON is
    // added under extra only when given.
    Bundle push = new Bundle();
    push.putString("t", title);
    push.putString("a", "Tap to see it");
    push.putString("ab_nc", channel);
    if (extrasJson != null) {
      push.putString("extra", extrasJson);
    }
    return push;
  }

  /** Braze receives the push and posts it. */
  static int post(Bundle push) {
    // Returns the id the SDK posted under, which shown uses to find the notification.
    return AppboyNotificationUtils.handlePushMessage(RuntimeEnvironment.getApplication(), push);
  }

  static Notification shown(int id) {
    return shadowOf(notificationManager()).getNotification("appboy_notification", id);
  }

  static NotificationManager notificationManager() {
    return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
  }
}
