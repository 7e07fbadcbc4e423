/*
 * Runs the sign-up, sign-in and log-out jobs end to end. Each test enters through
 * startRegistration, drives RegistrationActivity with tap, tapLink and type, and checks three
 * things together: the requests and accounts in the backend's store, UserManager's signed-in state
 * and token, and the next activity started. The Facebook and Google tests answer the providers'
 * activities by hand, with a result built the way each SDK builds it. The static helpers at the
 * end are shared with RegistrationFormTest; startRegistration, tap and tapLink idle the main
 * looper after acting, so posted work has run before the next assertion.
 */
package com.tornerex.features.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.app.AlertDialog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.registration.model.RegistrationInfo;
import com.tornerex.features.home.NavigationActivity;
import com.tornerex.features.splash.SplashActivity;
import com.tornerex.react.NavigationModule;
import com.facebook.react.bridge.ReactApplicationContext;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sign-up, sign-in and log-out jobs, each from the program's start against the backend
 * stand-in: the launcher (or link) intent opens SplashActivity, which starts RegistrationActivity;
 * the user then taps the screens' views.
 */
@RunWith(TornerexTestRunner.class)
public class RegistrationTest {
  /**
   * Its server keeps the request log and the records that the assertions read through getStore().
   */
  @Rule public Backend backend = new Backend();

  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void signUpByEmailCreatesTheAccountAndOpensHomeSignedIn() {
    RegistrationActivity screen = startRegistration(launcherIntent());
    // Sign-up by email needs only an address; the password field is hidden in this mode.
    tap(screen, R.id.createAccountBtn);
    type(screen, R.id.email, "kim@shop.example");
    tap(screen, R.id.primaryBtn);

    assertOpensHome();
    JsonObject account = backend.server.getStore().findUserByEmail("kim@shop.example");
    assertNotNull(account);
    assertTrue(backend.server.getStore().getRequests().contains("POST users/sign_up.json"));
    // The token kept on the device must be the secret the server stored for the new account.
    assertEquals(account.get("secret").getAsString(), UserManager.getAuthToken());
    assertEquals("kim@shop.example", UserManager.getCurrentUser().getEmail());
  }

  @Test
  public void signUpFromASignUpParamsLinkKeepsTheLinksParamsOnTheAccount() {
    // The link's query parameters must follow the user through the sign-up screen and into the
    // request.
    RegistrationActivity screen = startRegistration(
        new Intent(Intent.ACTION_VIEW, Uri.parse("tornerex://signup_params?utm_source=mail&lot_id=5")));
    tap(screen, R.id.createAccountBtn);
    type(screen, R.id.email, "lee@shop.example");
    tap(screen, R.id.primaryBtn);

    assertOpensHome();
    JsonObject params = backend.server.getStore().findUserByEmail("lee@shop.example").getAsJsonObject("sign_up_params");
    assertEquals("mail", params.get("utm_source").getAsString());
    // The lot id arrives as the string "5", not as a number.
    assertEquals("5", params.get("lot_id").getAsString());
  }

  /** The sign-up's info, parcelled as intent extras and saved state are, keeps the link's params. */
  @Test
  public void theSignUpInfoKeepsItsParamsThroughAParcel() {
    RegistrationInfo info = new RegistrationInfo(null, "lee@shop.example", "pw", null, "UTC", "onboarding_flow",
        java.util.Collections.singletonMap("utm_source", "mail"));
    android.os.Parcel parcel = android.os.Parcel.obtain();
    info.writeToParcel(parcel, 0);
    // Rewinds the parcel so that reading starts where writing began; without this,
    // createFromParcel would read past the written data.
    parcel.setDataPosition(0);

    assertEquals(info, RegistrationInfo.CREATOR.createFromParcel(parcel));
    parcel.recycle();
  }

  @Test
  public void signInByEmailWithAnExistingAccountOpensHome() {
    RegistrationActivity screen = startRegistration(launcherIntent());
    // The sign-in entry is a link within a text, hence tapLink.
    tapLink(screen, R.id.signInTxtBtn);
    type(screen, R.id.email, "demo@shop.example");
    type(screen, R.id.password, "demo1234");
    tap(screen, R.id.primaryBtn);

    assertOpensHome();
    assertTrue(backend.server.getStore().getRequests().contains("POST users/authenticate.json"));
    // This is the demo account's secret, which sign-in stores as the token.
    assertEquals("demo-secret-0001", UserManager.getAuthToken());
  }

  @Test
  public void signInWithAWrongPasswordShowsTheServersError() {
    RegistrationActivity screen = startRegistration(launcherIntent());
    tapLink(screen, R.id.signInTxtBtn);
    type(screen, R.id.email, "demo@shop.example");
    type(screen, R.id.password, "not-my-password");
    tap(screen, R.id.primaryBtn);

    // The error dialog appears only after the server replies, so the test polls for it.
    Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("That password is not right. Please try again.",
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    // A refused password is cleared from the field.
    assertEquals("", ((EditText) screen.findViewById(R.id.password)).getText().toString());
    assertFalse(UserManager.isLoggedIn());
    // No screen was started, so the user stays on the form.
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void resetPasswordReachesTheBackendAndTheScreenSaysSo() {
    RegistrationActivity screen = startRegistration(launcherIntent());
    tapLink(screen, R.id.signInTxtBtn);
    type(screen, R.id.email, "sam@shop.example");
    tap(screen, R.id.forgotPasswordBtn);
    // Switching to reset mode keeps the email already typed.
    assertEquals("sam@shop.example", ((EditText) screen.findViewById(R.id.email)).getText().toString());
    tap(screen, R.id.primaryBtn);

    Backend.waitFor(() -> !backend.server.getStore().getRecords("password_resets").isEmpty());
    assertEquals("sam@shop.example",
        backend.server.getStore().getRecords("password_resets").get(0).get("email").getAsString());
    // Runs the main-thread work that follows the reply, so the confirmation text is on screen
    // before the test looks for it.
    idle();
    assertTrue(shows(screen, app.getString(R.string.password_reset_check_email)));
  }

  @Test
  public void signInWithFacebookSendsTheProvidersTokenToTheBackend() throws Exception {
    RegistrationActivity screen = startRegistration(launcherIntent());
    tap(screen, R.id.fbBtn);

    // Facebook's login screen (FacebookActivity) needs Facebook's servers: answer as it does when
    // the person has signed in, with the SDK's token result for its login request.
    ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
    // Starting for a result also records a plain started activity; draining it makes the next
    // started activity read by assertOpensHome the one that follows the login.
    shadowOf(app).getNextStartedActivity();
    assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
    // This is the SDK's own login request, taken from the intent, so the result built below
    // answers exactly that request.
    Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
    // The token stays valid for an hour from now: 3600_000 ms.
    AccessToken token = new AccessToken("fb-token-4711", app.getString(R.string.facebook_app_id), "4711",
        Collections.singletonList("email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
        new Date(System.currentTimeMillis() + 3600_000L), new Date(), new Date(System.currentTimeMillis() + 3600_000L));
    // createTokenResult is not public, so it is looked up by reflection, using the request's
    // runtime class, and made accessible before the call.
    Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
        .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
    tokenResult.setAccessible(true);
    // Delivered with RESULT_OK, as when the person has finished the login.
    shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK,
        new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));

    assertOpensHome();
    JsonObject account = backend.server.getStore().findUserByEmail(UserManager.getCurrentUser().getEmail());
    // The test expects the backend to derive the id from the provider's token: the prefix plus the
    // token string's hashCode in hex. A match shows that the exact token was sent.
    assertEquals("fb-" + Integer.toHexString("fb-token-4711".hashCode()), account.get("facebook_id").getAsString());
    assertEquals(account.get("secret").getAsString(), UserManager.getAuthToken());
  }

  @Test
  public void signInWithGoogleSendsTheProvidersTokenToTheBackend() throws Exception {
    RegistrationActivity screen = startRegistration(launcherIntent());
    tap(screen, R.id.googleBtn);

    // Google's sign-in screen needs Play services and Google's servers: answer as the SDK's sign-in
    // activity does when the person picked an account, with the account and its ID token (the
    // account made from the JSON form the SDK keeps it in).
    ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
    // As with the Facebook start, the plain started-activity record is drained too.
    shadowOf(app).getNextStartedActivity();
    // The expiration time is in seconds: the current time in milliseconds divided by 1000, plus
    // 3600 for an hour.
    GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"4711\",\"tokenId\":\"g-id-token-4711\","
        + "\"email\":\"kim@gmail.example\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600)
        + "\",\"obfuscatedIdentifier\":\"4711\",\"grantedScopes\":[\"email\"]}");
    // Delivered under the extra key googleSignInAccount, with RESULT_OK, as after a picked
    // account.
    shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK,
        new Intent().putExtra("googleSignInAccount", account));

    assertOpensHome();
    JsonObject user = backend.server.getStore().findUserByEmail(UserManager.getCurrentUser().getEmail());
    // Same rule as the Facebook id: the prefix plus the hex hashCode of the ID token.
    assertEquals("g-" + Integer.toHexString("g-id-token-4711".hashCode()), user.get("google_id").getAsString());
    assertEquals(user.get("secret").getAsString(), UserManager.getAuthToken());
  }

  @Test
  public void loginLinkSignsInWithItsToken() {
    // The token is the link's last path segment, here the demo account's secret, so no tap is
    // needed.
    startRegistration(new Intent(Intent.ACTION_VIEW, Uri.parse("tornerex://login/demo-secret-0001")));

    assertOpensHome();
    assertEquals("demo@shop.example", UserManager.getCurrentUser().getEmail());
  }

  @Test
  public void loginLinkWithATokenTheBackendRefusesLeavesTheSignUpScreen() {
    RegistrationActivity screen = startRegistration(new Intent(Intent.ACTION_VIEW, Uri.parse("tornerex://login/no-such-token")));

    // Both waits are needed: the request shows the token was tried, and the hidden progress view
    // shows the reply was handled.
    Backend.waitFor(() -> backend.server.getStore().getRequests().contains("POST users/authenticate.json"));
    Backend.waitFor(() -> screen.findViewById(R.id.progressView).getVisibility() == View.GONE);
    // The sign-up start stays visible, and no user is signed in.
    assertTrue(screen.findViewById(R.id.createAccountBtn).isShown());
    assertFalse(UserManager.isLoggedIn());
  }

  @Test
  public void logoutBroadcastFromReactClearsTheUserAndOpensRegistration() {
    User user = new User();
    user.setId("1");
    user.setSecret("demo-secret-0001");
    // With a stored user and secret, SplashActivity is expected to route to NavigationActivity
    // instead of registration.
    UserManager.storeUser(user, true);
    Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
    Intent home = Backend.nextStartedActivity();
    assertEquals(NavigationActivity.class.getName(), home.getComponent().getClassName());
    // NavigationActivity must be running when the React module sends the log-out.
    Robolectric.buildActivity(NavigationActivity.class, home).setup();

    // The React bridge module receives the "log_out" action; the other three arguments are passed
    // as null.
    new NavigationModule(new ReactApplicationContext(app)).handleAction("log_out", null, null, null);

    assertEquals(RegistrationActivity.class.getName(), Backend.nextStartedActivity().getComponent().getClassName());
    assertNull(UserManager.getCurrentUser());
    // The stored user data must be gone from the preferences file, not just from memory.
    assertFalse(app.getSharedPreferences("com.tornerex.user_preference", Context.MODE_PRIVATE)
        .contains("com.tornerex.user.data"));
  }

  // ---- the program's start and the user's taps ----

  private Intent launcherIntent() {
    return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
  }

  /** SplashActivity from the given intent, then RegistrationActivity as SplashActivity starts it. */
  static RegistrationActivity startRegistration(Intent start) {
    // setup() takes SplashActivity through create, start and resume, after which it has started
    // the next screen.
    Robolectric.buildActivity(SplashActivity.class, start).setup();
    Intent next = Backend.nextStartedActivity();
    assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
    RegistrationActivity screen = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
    // Lets the screen's posted work run before the first tap.
    idle();
    return screen;
  }

  /** NavigationActivity is started and, the user being signed in, stays open. */
  private void assertOpensHome() {
    Intent next = Backend.nextStartedActivity();
    assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(UserManager.isLoggedIn());
    // The home screen is built from the started intent; if it finished during setup, the user
    // would not stay on it.
    assertFalse(Robolectric.buildActivity(NavigationActivity.class, next).setup().get().isFinishing());
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static void tap(Activity screen, int id) {
    screen.findViewById(id).performClick();
    // Idles so that the click's posted work has run before the caller asserts.
    idle();
  }

  /**
   * Sets the text without idling; a later tap runs any pending work.
   */
  static void type(Activity screen, int id, String text) {
    ((EditText) screen.findViewById(id)).setText(text);
  }

  /** Taps the link in a text: a touch down and up on the link's first character. */
  static void tapLink(Activity screen, int id) {
    TextView view = screen.findViewById(id);
    Spanned text = (Spanned) view.getText();
    // Takes the first link in the text; a text with no link throws here.
    ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
    Layout layout = view.getLayout();
    int offset = text.getSpanStart(link);
    // The touch lands one pixel inside the link's first character: padding plus the character's
    // horizontal position, and padding plus the top of its line.
    float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 1;
    float y = view.getTotalPaddingTop() + layout.getLineTop(layout.getLineForOffset(offset)) + 1;
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    // The up comes 50 ms after the down at the same point, so the pair reads as a tap on the link.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    idle();
  }

  /** Whether a shown text view in the activity's window holds the text. */
  static boolean shows(Activity screen, String text) {
    return find(screen.getWindow().getDecorView(), text);
  }

  private static boolean find(View view, String text) {
    // Searches depth-first, matching only shown text views whose whole text equals the wanted one;
    // an edit field with that text matches too.
    if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
      return true;
    }
    if (view instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        if (find(group.getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }
}
