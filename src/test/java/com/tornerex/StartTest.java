package com.tornerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.tornerex.features.splash.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(TornerexTestRunner.class)
public class StartTest {

  @Test
  public void launcherStartsTheAppAndSplashAsksToRetryWithoutServer() {
    Application app = RuntimeEnvironment.getApplication();
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Robolectric.buildActivity(SplashActivity.class, launcher).setup();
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
