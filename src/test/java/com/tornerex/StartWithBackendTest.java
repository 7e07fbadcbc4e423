/*
 * Runs the splash start-up against the backend rule's server and checks where it leads. A new user
 * goes to registration, and a stored user is authenticated and goes home. The app_config's
 * upgrade_policy brings up the upgrade dialog in an optional and a mandatory form. The upgrade
 * tests put the policy document into the server's store before the splash is built. They then wait
 * for the dialog with Backend.waitFor and press its buttons.
 */
package com.tornerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.home.NavigationActivity;
import com.tornerex.features.registration.RegistrationActivity;
import com.tornerex.features.splash.SplashActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(TornerexTestRunner.class)
public class StartWithBackendTest {
  @Rule public Backend backend = new Backend();

  @Test
  public void newUserGoesFromSplashToRegistration() {
    Application app = RuntimeEnvironment.getApplication();
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Robolectric.buildActivity(SplashActivity.class, launcher).setup();

    assertEquals(RegistrationActivity.class.getName(), Backend.nextStartedActivity().getComponent().getClassName());
    // The device profile the start sends reaches the stand-in.
    Backend.waitFor(() -> !backend.server.getStore().getRecords("profiling").isEmpty());
  }

  @Test
  public void signedInUserIsReauthenticatedAndGoesHome() {
    Application app = RuntimeEnvironment.getApplication();
    User user = new User();
    user.setId("1");
    user.setSecret("demo-secret-0001");
    // Storing a user with an id and secret before launch sends the splash down the signed-in path.
    // The email checked below was never set locally, so it must come from the authenticate answer.
    UserManager.storeUser(user, true);
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Robolectric.buildActivity(SplashActivity.class, launcher).setup();

    assertEquals(NavigationActivity.class.getName(), Backend.nextStartedActivity().getComponent().getClassName());
    assertTrue(backend.server.getStore().getRequests().contains("POST users/authenticate.json"));
    assertEquals("demo@shop.example", UserManager.INSTANCE.getCurrentUser().getEmail());
  }

  @Test
  public void optionalUpgradeGoesOnFromItsRejectButton() {
    Application app = RuntimeEnvironment.getApplication();
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // Minimum 0 and latest Integer.MAX_VALUE put any build above the minimum but below the latest,
    // and the test expects the optional form with a "Not now" reject button.
    backend.server.getStore().setDocument("app_config", upgradePolicy(0, Integer.MAX_VALUE));
    Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    AlertDialog optional = upgradeDialog();
    assertEquals("Not now", optional.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    assertEquals(RegistrationActivity.class.getName(), Backend.nextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void mandatoryUpgradeOnlyLeadsToTheStore() {
    Application app = RuntimeEnvironment.getApplication();
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // With both bounds at Integer.MAX_VALUE, every build is below the minimum, and the test
    // expects the mandatory form with its reject button hidden.
    backend.server.getStore().setDocument("app_config", upgradePolicy(Integer.MAX_VALUE, Integer.MAX_VALUE));
    Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    AlertDialog mandatory = upgradeDialog();
    assertEquals(android.view.View.GONE, mandatory.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    mandatory.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling runs the work the click posts, so the store intent is recorded before it is read.
    ShadowLooper.idleMainLooper();
    assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(app).getNextStartedActivity().getAction());
    // The VIEW intent must be the only start: nothing such as registration may follow the
    // mandatory dialog.
    assertNull(Shadows.shadowOf(app).getNextStartedActivity());
  }

  /**
   * Builds an app_config document with empty experiments and features and an upgrade_policy
   * bounded by the two arguments. The dialog texts are fixed; reject_text is what the optional
   * test reads on the negative button.
   */
  private static String upgradePolicy(int minimumBuild, int latestBuild) {
    return "{\"experiments\": {}, \"features\": {}, \"upgrade_policy\": {\"minimum_build\": " + minimumBuild
        + ", \"latest_build\": " + latestBuild + ", \"title\": \"Update\", \"message\": \"New version\","
        + " \"mandatory_message\": \"Must update\", \"accept_text\": \"Update\", \"reject_text\": \"Not now\"}}";
  }

  /**
   * Polls until the newest dialog is a showing AlertDialog and returns it, so it relies on the
   * upgrade dialog being the latest one shown.
   */
  private static AlertDialog upgradeDialog() {
    Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }
}
