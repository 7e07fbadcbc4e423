/*
 * Opens the home through Home and checks the launch options that NavigationActivity gives its
 * React root view: server URL, config, user, request headers, and the lot, profile or sign-up
 * values a link carries. The last two tests clear the stored user and then pause and resume the
 * home. This shows whether it logs out to registration or, with the react_registration experiment
 * on, stays open.
 */
package com.tornerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.registration.RegistrationActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The home (NavigationActivity hosting "SlotClient") as the program opens it. */
@RunWith(TornerexTestRunner.class)
public class HomeStartTest {
  @Rule public Backend backend = new Backend();

  @Test
  public void homeStartsSlotClientWithServerUserConfigAndHeaders() {
    Home home = Home.open();

    assertEquals("SlotClient", home.rootView().getJSModuleName());
    Bundle options = home.launchOptions();
    // baseURL is the server URL with its trailing slash removed.
    assertEquals(backend.server.getBaseUrl().replaceAll("/$", ""), options.getString("baseURL"));
    // Config values arrive as strings inside nested bundles.
    assertEquals("true", options.getBundle("configurations").getBundle("experiments").getString("pinned_auctions"));
    assertEquals("demo@shop.example", options.getBundle("currentUser").getString("email"));
    assertEquals("user-1001", options.getBundle("currentUser").getString("notifications_v2_channel_name"));
    assertEquals("demo-secret-0001", options.getBundle("requestHeaders").getString("X-User-Secret"));
    // Without a link there is no lotId.
    assertNull(options.getString("lotId"));
  }

  @Test
  public void aLotLinkOpensTheHomeOnThatLot() {
    // The lot id is taken from the link's path.
    Bundle options = Home.open("tornerex://lots/2001").launchOptions();

    assertEquals("2001", options.getString("lotId"));
    assertNull(options.getString("profileUserId"));
  }

  @Test
  public void aUserLinkOpensTheHomeOnThatProfile() {
    Bundle options = Home.open("tornerex://users/s-201").launchOptions();

    assertEquals("s-201", options.getString("profileUserId"));
    assertNull(options.getString("lotId"));
  }

  @Test
  public void signUpParamsOfALinkReachTheHomeWhenJavaScriptRegisters() {
    // Set before the splash runs, so the app reads the experiment as on.
    backend.server.getStore().setDocument("app_config",
        "{\"experiments\": {\"react_registration\": true}, \"features\": {}}");

    // fromSplash does not sign anyone in, so no user is stored.
    Home home = Home.fromSplash("tornerex://signup_params?ref=spring&lot_id=2001");

    Bundle params = home.launchOptions().getBundle("signupParams");
    assertEquals("spring", params.getString("ref"));
    assertEquals("2001", params.getString("lot_id"));
    // With nobody signed in there is no currentUser bundle.
    assertNull(home.launchOptions().getBundle("currentUser"));
  }

  // ---- The login-state check on each return to the home ----------------------------------------

  @Test
  public void aSessionEndedElsewhereLogsOutAndOpensRegistration() {
    Home home = Home.open();

    UserManager.clearUser();
    // Pause then resume reruns the login-state check with the user now gone.
    home.controller.pause().resume();

    assertEquals(RegistrationActivity.class.getName(), Backend.nextStartedActivity().getComponent().getClassName());
    assertTrue(home.activity().isFinishing());
  }

  @Test
  public void withJavaScriptRegistrationTheHomeStaysWhenTheSessionEnds() {
    backend.server.getStore().setDocument("app_config",
        "{\"experiments\": {\"react_registration\": true}, \"features\": {}}");
    Home home = Home.open();

    UserManager.clearUser();
    home.controller.pause().resume();
    // Idles so any activity the check started would already be queued before the null check.
    shadowOf(Looper.getMainLooper()).idle();

    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    assertFalse(home.activity().isFinishing());
  }
}
