/*
 * Checks start-up behaviour that runs without the backend rule. It covers the first run's version
 * bookkeeping, binding the application's service connection only while some activity is started,
 * and the splash's retry dialog when no server answers.
 */
package com.tornerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import java.util.Collections;
import androidx.appcompat.app.AlertDialog;
import com.tornerex.features.settings.DebugActivity;
import com.tornerex.features.settings.SettingsActivity;
import com.tornerex.features.splash.SplashActivity;
import com.tornerex.utils.SharedPreferencesUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(TornerexTestRunner.class)
public class StartTest {

  @Test
  public void freshInstallCountsAsAnUpgradeAndStoresTheBuild() {
    // Only the application is touched and no activity is built, so the version flag and the stored
    // build come from the application's own start.
    RuntimeEnvironment.getApplication();
    assertTrue(THApplication.Companion.isVersionChanged());
    assertEquals(BuildConfig.VERSION_CODE, SharedPreferencesUtil.getBuildNumber());
  }

  @Test
  public void pubNubServiceIsBoundOnlyWhileAnActivityIsStarted() {
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class).setup();
    ActivityController<DebugActivity> second = Robolectric.buildActivity(DebugActivity.class).setup();
    ShadowApplication shadowApp = shadowOf(app);
    // Two started activities must give a single binding: frequency counts how many of the bound
    // connections are the application itself.
    assertEquals(1, Collections.frequency(shadowApp.getBoundServiceConnections(), app));

    // Stopping only the first activity leaves one still started, so the connection must not be
    // unbound yet.
    first.pause().stop();
    assertFalse(shadowApp.getUnboundServiceConnections().contains(app));
    second.pause().stop();
    assertTrue(shadowApp.getUnboundServiceConnections().contains(app));
  }

  @Test
  public void launcherStartsTheAppAndSplashAsksToRetryWithoutServer() {
    Application app = RuntimeEnvironment.getApplication();
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    // Idling runs the queued start-up work so the failure dialog exists before it is looked up;
    // this class sets up no Backend rule.
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(app instanceof THApplication);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals(app.getString(R.string.connection_to_server_lost),
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    assertEquals(app.getString(R.string.retry),
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
  }
}
