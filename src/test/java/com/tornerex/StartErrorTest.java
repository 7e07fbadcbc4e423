/*
 * Drives the splash start-up through its failures against the backend rule's server. With the
 * server stopped, the test waits for the no-connection dialog and presses retry. It then waits for
 * a different dialog instance, restarts the server, retries again and expects registration. With
 * one assets.json response failed, the test expects the server's own text in the dialog. Dialogs
 * are found by polling with Backend.waitFor, because the app answers off the test's thread.
 */
package com.tornerex;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.tornerex.api.NetworkErrorDialogFragment;
import com.tornerex.features.registration.RegistrationActivity;
import com.tornerex.features.splash.SplashActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start-up's error paths: the backend away, and the backend answering an error. */
@RunWith(TornerexTestRunner.class)
public class StartErrorTest {
  @Rule public Backend backend = new Backend();

  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Builds and sets up SplashActivity with the package's launcher intent, the same intent a
   * home-screen tap delivers.
   */
  private SplashActivity launch() {
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
  }

  @Test
  public void backendDownShowsTheNoConnectionDialogAgainOnRetryAndGoesOnOnceItIsBack() throws Exception {
    // The server is stopped before launch so that the very first start-up request fails.
    backend.server.stop();
    SplashActivity splash = launch();
    AlertDialog dialog = noConnectionDialog(splash, null);
    assertEquals(app.getString(R.string.connection_to_server_lost),
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Passing the first dialog makes the wait hold until the retry has produced another instance,
    // so the dialog still on screen cannot satisfy it.
    dialog = noConnectionDialog(splash, dialog);

    // The server is restarted before the second retry, so that retry reaches it and the start-up
    // goes on to registration.
    backend.server.start();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

    assertEquals(RegistrationActivity.class.getName(), Backend.nextStartedActivity().getComponent().getClassName());
  }

  /** The no-connection dialog on show, once it is another than the one before. */
  private static AlertDialog noConnectionDialog(SplashActivity splash, AlertDialog before) {
    // A one-element array lets the lambda, which may capture only effectively final locals, hand
    // the found dialog back out.
    AlertDialog[] shown = new AlertDialog[1];
    Backend.waitFor(() -> {
      DialogFragment f = (DialogFragment) splash.getSupportFragmentManager()
          .findFragmentByTag(NetworkErrorDialogFragment.class.getCanonicalName());
      shown[0] = f == null ? null : (AlertDialog) f.getDialog();
      return shown[0] != null && shown[0] != before && shown[0].isShowing();
    });
    return shown[0];
  }

  @Test
  public void serverErrorShowsTheServersMessage() {
    // The next assets.json request is answered with status 503 and this text, and the dialog must
    // show that text unchanged.
    backend.server.failNext("assets.json", 503, "We are tidying up the shop. Back soon.");
    launch();
    Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

    TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
    assertEquals("We are tidying up the shop. Back soon.", message.getText().toString());
  }
}
