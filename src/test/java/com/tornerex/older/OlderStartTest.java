/*
 * Drives the older start screens one at a time under Robolectric, each built from its own intent.
 * Each test checks what the screen starts, which user ends up current and which requests the
 * backend's store logged. Before building, a test may seed state: a signed-in user, a cached
 * last-login e-mail, or the assets that startOnboarding loads. Later states are awaited with
 * Backend.waitFor on a view or store condition. Error dialogs are read back through shownMessage,
 * which yields an empty string when no alert is showing.
 */
package com.tornerex.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.activities.OnboardingActivity;
import com.tornerex.activities.OneTapLoginActivity;
import com.tornerex.activities.SplashActivity;
import com.tornerex.adapters.OnboardingAdapter;
import com.tornerex.assets.AssetManager;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.fragments.SignupDialogFragment;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.utils.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/**
 * The older start chain, each screen started by its intent against the backend stand-in: the
 * splash's routes, one-tap login, the onboarding pages and the sign-up panel.
 */
@RunWith(TornerexTestRunner.class)
public class OlderStartTest {
  /**
   * Compared with the class name of the started intent's component, so the home is checked by its
   * name string rather than by a class reference.
   */
  private static final String OLDER_HOME = "com.tornerex.activities.NavigationActivity";

  private final Backend backend = new Backend();
  /**
   * RuleChain makes the backend the outer rule: it is set up before OlderGeneration and torn down
   * after it, so OlderGeneration runs wholly inside the backend's lifetime.
   */
  @Rule public final RuleChain rules = RuleChain.outerRule(backend).around(new OlderGeneration());

  @Test
  public void splashSendsANewUserToOnboarding() {
    // With no user signed in, the splash must fetch the assets and route to onboarding; setup()
    // takes the activity through create, start and resume, so its routing happens before the
    // assertions.
    Robolectric.buildActivity(SplashActivity.class).setup();

    assertEquals(OnboardingActivity.class.getName(), Backend.nextStartedActivity().getComponent().getClassName());
    assertTrue(requested("GET assets.json"));
  }

  @Test
  public void splashSignsTheSignedInUserInAgainAndGoesHome() {
    // Signing in before the splash is built turns its route from onboarding to the home, with a
    // fresh authenticate request on the way.
    OlderGeneration.signIn(backend, "demo@shop.example");

    Robolectric.buildActivity(SplashActivity.class).setup();

    assertEquals(OLDER_HOME, Backend.nextStartedActivity().getComponent().getClassName());
    assertTrue(requested("POST users/authenticate.json"));
  }

  @Test
  public void oneTapLoginSignsInWithTheStoredSecret() {
    // The intent carries a display name and a stored secret: the name feeds the greeting checked
    // next, and signing in with the secret ends with the demo account's e-mail as current.
    Intent intent = OneTapLoginActivity.createIntent(app(), "Dana", "demo-secret-0001");
    OneTapLoginActivity activity = Robolectric.buildActivity(OneTapLoginActivity.class, intent).setup().get();
    assertEquals("Welcome back, Dana!", ((TextView) activity.findViewById(R.id.greeting)).getText().toString());

    activity.findViewById(R.id.sign_in_button).performClick();

    assertEquals(OLDER_HOME, Backend.nextStartedActivity().getComponent().getClassName());
    assertEquals("demo@shop.example", UserManager.getCurrentUser().getEmail());
  }

  /** Sign-up, then the country and promo pages a new user gets; a refused code shows why. */
  @Test
  public void onboardingSignsUpThenAsksCountryThenPromoCode() {
    OnboardingActivity activity = startOnboarding();
    ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
    OnboardingAdapter pages = (OnboardingAdapter) pager.getAdapter();

    ((EditText) activity.findViewById(R.id.signup_email)).setText("newcomer@shop.example");
    activity.findViewById(R.id.signup_submit).performClick();
    // The continue button is looked up by id only once the country page is selected and its view
    // exists; waiting on both keeps the next click off a null view.
    Backend.waitFor(() -> pages.isSelectCountry(pager.getCurrentItem()) && activity.findViewById(R.id.continue_button) != null);
    assertEquals("newcomer@shop.example", UserManager.getCurrentUser().getEmail());

    // Continuing from the country page must save the profile, checked by the update_profile
    // request before the promo page is tested.
    activity.findViewById(R.id.continue_button).performClick();
    Backend.waitFor(() -> pages.isPromo(pager.getCurrentItem()) && activity.findViewById(R.id.apply_button) != null);
    assertTrue(requested("POST users/update_profile.json"));
    assertEquals("Got a promo code?", ((TextView) activity.findViewById(R.id.promo_header)).getText().toString());

    ((EditText) activity.findViewById(R.id.promo_code)).setText("NOSUCHCODE");
    activity.findViewById(R.id.apply_button).performClick();
    // shownMessage returns an empty string, not null, when no alert is up, so equals here never
    // meets a null while waiting.
    Backend.waitFor(() -> shownMessage().equals("That promo code is not valid."));
    assertTrue(requested("POST users/validate_promo_code"));
  }

  @Test
  public void onboardingShowsWhyTheServerRefusedTheEmail() {
    OnboardingActivity activity = startOnboarding();

    ((EditText) activity.findViewById(R.id.signup_email)).setText("newcomer.shop.example");
    activity.findViewById(R.id.signup_submit).performClick();

    Backend.waitFor(() -> shownMessage().equals("Please enter a valid email address."));
    assertTrue(requested("POST users/sign_up.json"));
  }

  @Test
  public void signupPanelSignsUpWithTheEmail() {
    OnboardingActivity activity = startOnboarding();
    SignupDialogFragment panel = new SignupDialogFragment();
    // commitNow attaches the panel synchronously, so its view exists for the lookups that follow.
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();

    ((EditText) panel.getView().findViewById(R.id.signup_email)).setText("panel@shop.example");
    panel.getView().findViewById(R.id.signup_submit).performClick();

    // Two waits in order: first the sign-up request is logged, then a current user exists, so the
    // e-mail check never reads a null user.
    Backend.waitFor(() -> requested("POST users/sign_up.json"));
    Backend.waitFor(() -> UserManager.getCurrentUser() != null);
    assertEquals("panel@shop.example", UserManager.getCurrentUser().getEmail());
  }

  /**
   * An e-mail logged in with before: the panel opens at log-in with it, logs in with it, and the
   * onboarding ends at the older home.
   */
  @Test
  public void signupPanelLogsInTheCachedAccount() {
    // A cached last-login e-mail makes the panel open prefilled with it and with the
    // forgot-password link showing, as the next two assertions check.
    SharedPreferencesUtil.setLastLoginEmail("demo@shop.example");
    OnboardingActivity activity = startOnboarding();
    SignupDialogFragment panel = new SignupDialogFragment();
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
    View view = panel.getView();
    assertEquals("demo@shop.example", ((EditText) view.findViewById(R.id.signup_email)).getText().toString());
    assertEquals(View.VISIBLE, view.findViewById(R.id.lnk_forgot_password).getVisibility());

    ((EditText) view.findViewById(R.id.signup_password)).setText("demo1234");
    view.findViewById(R.id.signup_submit).performClick();

    assertEquals(OLDER_HOME, Backend.nextStartedActivity().getComponent().getClassName());
    User user = UserManager.getCurrentUser();
    assertEquals("demo@shop.example", user.getEmail());
    assertTrue(requested("POST users/authenticate.json"));
  }

  @Test
  public void signupPanelSendsAPasswordResetForTheEmail() {
    SharedPreferencesUtil.setLastLoginEmail("demo@shop.example");
    OnboardingActivity activity = startOnboarding();
    SignupDialogFragment panel = new SignupDialogFragment();
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
    View view = panel.getView();

    // Tapping the forgot-password link first changes what submit does: the same submit then asks
    // for a reset for the prefilled e-mail instead of logging in.
    view.findViewById(R.id.lnk_forgot_password).performClick();
    view.findViewById(R.id.signup_submit).performClick();

    // The reset is read from the store's password_resets records; the first record must carry the
    // cached e-mail.
    Backend.waitFor(() -> !backend.server.getStore().getRecords("password_resets").isEmpty());
    assertEquals("demo@shop.example",
        backend.server.getStore().getRecords("password_resets").get(0).get("email").getAsString());
  }

  private OnboardingActivity startOnboarding() {
    // The older screens go back to the splash until it has loaded the assets.
    AssetManager.getInstance().load(TornerexRestApi.instance.getAssets());
    Intent intent = OnboardingActivity.createIntent(app(), new Bundle(), false);
    return Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
  }

  private static String shownMessage() {
    // Robolectric keeps every dialog shown during the test, dismissed ones included, so only an
    // AlertDialog still showing that has a message view counts; the first such dialog wins.
    for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
      TextView message = (TextView) dialog.findViewById(android.R.id.message);
      if (dialog instanceof AlertDialog && dialog.isShowing() && message != null) {
        return message.getText().toString();
      }
    }
    // Empty rather than null, so callers can compare with equals without a null check.
    return "";
  }

  private boolean requested(String request) {
    // Matches a whole entry of the store's request log, so the argument must give the method and
    // path exactly as the store records them.
    return backend.server.getStore().getRequests().contains(request);
  }

  private static Application app() {
    return RuntimeEnvironment.getApplication();
  }
}
