/*
 * Starts the program as a signed-in user would, shows the consent dialog through
 * ConsentDialog.Companion.showConsentDialogIfNeeded on the home screen's fragment manager, and
 * taps its answers. home stores a user by secret, runs the splash screen and builds the home
 * screen from the intent that splash started, so the stored secret decides whether consent is
 * needed. consentDialog returns the dialog fragment only while its dialog is showing. backendUser
 * authenticates again over HTTP to read the user's record as the server holds it. The main looper
 * is idled after each step so that posted UI work and fragment transactions run.
 */
package com.tornerex.features.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.home.NavigationActivity;
import com.tornerex.features.splash.SplashActivity;
import com.tornerex.fragments.dialog.ConsentDialog;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The consent dialog on the home screen of a signed-in user, shown as its entry point
 * ConsentDialog.showConsentDialogIfNeeded shows it (nothing in the program calls it yet), with its
 * two answers going to the backend stand-in.
 */
@RunWith(TornerexTestRunner.class)
public class ConsentTest {
  @Rule public Backend backend = new Backend();

  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void agreeingReachesTheBackendAndClosesTheDialog() throws Exception {
    NavigationActivity home = home("sam-secret-0002");
    // Returns true when it shows the dialog, but the dialog only appears after idle runs the
    // fragment transaction.
    assertTrue(ConsentDialog.Companion.showConsentDialogIfNeeded(home.getSupportFragmentManager()));
    idle();
    Dialog dialog = consentDialog(home).getDialog();
    assertEquals("We use your data to run auctions, process payments and improve the app.", text(dialog, R.id.title));
    assertTrue(text(dialog, R.id.message).startsWith("Please agree to our use of your data to continue."));
    assertEquals("I agree", text(dialog, R.id.positive_btn));

    dialog.findViewById(R.id.positive_btn).performClick();

    // Waits until the dialog is gone before reading the user from the server and from UserManager.
    Backend.waitFor(() -> consentDialog(home) == null);
    // Reads consent_needed from the server's record; the next line checks that the local user
    // matches it.
    assertFalse(backendUser("sam-secret-0002").get("consent_needed").getAsBoolean());
    assertFalse(UserManager.getCurrentUser().isConsentNeeded());
    // Agreeing keeps the home screen open, unlike the second refusal.
    assertFalse(home.isFinishing());
  }

  @Test
  public void notConsentingWithdrawsThenSignsOutOnTheSecondRefusal() throws Exception {
    NavigationActivity home = home("sam-secret-0002");
    ConsentDialog.Companion.showConsentDialogIfNeeded(home.getSupportFragmentManager());
    idle();
    Dialog first = consentDialog(home).getDialog();
    assertEquals("I do not agree", text(first, R.id.negative_btn));

    first.findViewById(R.id.negative_btn).performClick();

    // The backend keeps the withdrawal and the dialog comes back with the withdrawn wording.
    Backend.waitFor(() -> consentDialog(home) != null && consentDialog(home).getDialog() != first);
    assertTrue(backendUser("sam-secret-0002").get("consent_withdrawn").getAsBoolean());
    assertTrue(UserManager.getCurrentUser().isConsentWithdrawn());
    // The second dialog is a new Dialog instance, which is why the wait compared it with the
    // first.
    Dialog second = consentDialog(home).getDialog();
    assertTrue(text(second, R.id.message).startsWith("You withdrew your consent."));
    assertEquals("Do not agree and sign out", text(second, R.id.negative_btn));

    // The second refusal signs the user out. The user is cleared and splash is started with
    // FLAG_ACTIVITY_CLEAR_TASK, so the old task's screens do not remain.
    second.findViewById(R.id.negative_btn).performClick();

    Intent restart = Backend.nextStartedActivity();
    assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    // A bitwise test, because the intent may carry other flags as well.
    assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    assertNull(UserManager.getCurrentUser());
    assertTrue(home.isFinishing());
  }

  @Test
  public void noDialogForAUserWhoConsented() {
    // This secret belongs to a user who has already consented, so no dialog is expected.
    NavigationActivity home = home("demo-secret-0001");

    assertFalse(ConsentDialog.Companion.showConsentDialogIfNeeded(home.getSupportFragmentManager()));
    idle();
    assertNull(consentDialog(home));
  }

  // ---- the program's start, the user's taps and the backend's view of the user ----

  /** The start for a signed-in user: splash re-authenticates against the backend, then home. */
  private NavigationActivity home(String secret) {
    User user = new User();
    user.setId("stored");
    user.setSecret(secret);
    UserManager.storeUser(user, true);
    // Built with the launcher intent, so splash starts as it would from the app icon.
    Robolectric.buildActivity(SplashActivity.class,
        app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    Intent next = Backend.nextStartedActivity();
    assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
    // The home screen is built from the exact intent that splash started, so it keeps any extras
    // splash put there.
    NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
    idle();
    return home;
  }

  private static DialogFragment consentDialog(NavigationActivity home) {
    idle();
    // Found by the tag that the dialog is added under.
    DialogFragment f = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ConsentDialog");
    // A fragment that is being removed, or whose dialog is missing or hidden, counts as no dialog,
    // so a wait for null ends as soon as dismissal starts.
    return f == null || f.isRemoving() || f.getDialog() == null || !f.getDialog().isShowing() ? null : f;
  }

  private static String text(Dialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

  /** The user as the backend now has it (re-authentication answers the user's record). */
  private JsonObject backendUser(String secret) throws Exception {
    // Posts the secret as a form field and parses the JSON answer as the user's object.
    HttpURLConnection c = (HttpURLConnection) new URL(backend.server.getBaseUrl() + "users/authenticate.json").openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    try (OutputStream out = c.getOutputStream()) {
      out.write(("user_secret=" + secret).getBytes(StandardCharsets.UTF_8));
    }
    try (InputStream in = c.getInputStream()) {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      // read returns -1 at the end of the stream. The loop also stops on 0, which read only
      // returns for an empty buffer.
      for (int n; (n = in.read(buf)) > 0; ) {
        body.write(buf, 0, n);
      }
      return JsonParser.parseString(new String(body.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
  }

  private static void idle() {
    // Runs every task queued on the main looper that is due now, without advancing the clock.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
