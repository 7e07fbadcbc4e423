/*
 * Sends broadcasts to the app's own package and checks what each manifest receiver leaves behind.
 * The install referrer goes to Singular, and monkey credentials go to default shared preferences.
 * A test push either starts SplashActivity or goes to the running app as a local broadcast.
 * broadcast() idles the main looper after sending, so the receivers have run before any assertion.
 * The two push tests show the branch on monkey mode: without it the app starts over, with it no
 * activity starts.
 */
package com.tornerex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.singular.sdk.Singular;
import com.tornerex.TornerexTestRunner;
import com.tornerex.features.splash.SplashActivity;
import com.tornerex.receivers.PushTestReceiver;
import com.tornerex.utils.SharedPreferencesUtil;
import java.util.concurrent.atomic.AtomicReference;
import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The broadcasts the manifest's receivers take: install referrer, monkey runs and test pushes. */
@RunWith(TornerexTestRunner.class)
public class ReceiversTest {


  @Test
  public void theInstallReferrerIsHandedToAdAnalytics() {
    // The referrer string is passed on unchanged, query syntax included.
    broadcast(new Intent("com.android.vending.INSTALL_REFERRER")
        .putExtra("referrer", "utm_source=newsletter&utm_campaign=spring"));

    assertEquals("utm_source=newsletter&utm_campaign=spring", Singular.getInstallReferrer());
  }

  @Test
  public void aMonkeyRunIsRecordedWithItsCredentials() {
    broadcast(new Intent("com.tornerex.intent.MONKEY")
        .putExtra("user", "monkey@shop.example").putExtra("password", "banana-42"));

    // A MONKEY broadcast turns monkey mode on and stores the extras under monkey_user and
    // monkey_password.
    assertTrue(SharedPreferencesUtil.isMonkeyEnabled());
    assertEquals("monkey@shop.example", PreferenceManager.getDefaultSharedPreferences(app()).getString("monkey_user", null));
    assertEquals("banana-42", PreferenceManager.getDefaultSharedPreferences(app()).getString("monkey_password", null));
  }

  @Test
  public void aTestPushStartsTheAppWithThePushAndKeepsItForSignUp() {
    // Outside a monkey run the push starts SplashActivity, with the broadcast's extras copied into
    // the push_bundle bundle extra.
    broadcast(new Intent("com.tornerex.intent.PUSH_TEST").putExtra("lot_id", "2001").putExtra("kind", "outbid"));

    Intent started = shadowOf(app()).getNextStartedActivity();
    assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("2001", started.getBundleExtra("push_bundle").getString("lot_id"));
    // CLEAR_TASK makes the app start over from the splash screen instead of stacking onto its
    // current task.
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    // The push is also posted as a sticky EventBus event. removeStickyEvent both reads it and
    // clears it, so later tests do not see it.
    PushTestReceiver.PushTestData kept = EventBus.getDefault().removeStickyEvent(PushTestReceiver.PushTestData.class);
    assertEquals("outbid", kept.getIntent().getStringExtra("kind"));
  }

  @Test
  public void duringAMonkeyRunATestPushIsHandedToTheRunningApp() {
    // Only the user extra is sent; that is enough to switch monkey mode on for the push below.
    broadcast(new Intent("com.tornerex.intent.MONKEY").putExtra("user", "monkey@shop.example"));
    AtomicReference<Intent> forwarded = new AtomicReference<>();
    // Listens on PUSH_ACTION through LocalBroadcastManager, as the running app would, and keeps
    // the intent it receives.
    LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        forwarded.set(intent);
      }
    }, new IntentFilter(PushNotificationHandler.PUSH_ACTION));

    broadcast(new Intent("com.tornerex.intent.PUSH_TEST").putExtra("lot_id", "2001"));

    assertEquals("2001", forwarded.get().getBundleExtra("push_bundle").getString("lot_id"));
    // In monkey mode the push is forwarded instead, and no activity is started.
    assertNull(shadowOf(app()).getNextStartedActivity());
  }

  private static void broadcast(Intent intent) {
    // setPackage makes the broadcast explicit to this app so the manifest receivers get it. Idling
    // the main looper runs their onReceive before broadcast returns.
    app().sendBroadcast(intent.setPackage(app().getPackageName()));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Application app() {
    return RuntimeEnvironment.getApplication();
  }
}
