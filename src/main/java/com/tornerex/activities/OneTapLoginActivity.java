/*
 * Offers a remembered user a one-tap sign-in. The intent carries the user's first name, which
 * fills the greeting and the switch-user text, and a secret that signIn sends through
 * RestServiceManager.reAuth. Responses are matched against the pending request id, and the handler
 * is registered only between onStart and onStop. Success opens the main screen in a new task,
 * while failure clears user data and falls back to onboarding with a login-failure flag. Switching
 * user also clears user data before opening registration or onboarding.
 */
package com.tornerex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.appsflyer.AppsFlyerLib;
import com.tornerex.R;
import com.tornerex.assets.AssetManager;
import com.tornerex.features.registration.RegistrationActivity;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.FileUtils;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.SharedPreferencesUtil;

import java.util.UUID;

public class OneTapLoginActivity extends AppCompatActivity implements RestServiceManager.ServiceResponseHandler {

  TextView greeting;
  TextView switchUserButton;

  /**
   * Id of the last reAuth request; responses carrying any other id are ignored.
   */
  private UUID pendingRequestId;

  private String secret;
  private RestServiceManager restManager;

  public static Intent createIntent(Context context, String firstName, String oneTapSecret) {
    Intent intent = new Intent(context, OneTapLoginActivity.class);
    intent.putExtra("name", firstName);
    intent.putExtra("secret", oneTapSecret);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_one_tap_login);
    ButterKnife.inject(this);
    restManager = new RestServiceManager(this);
    String firstName = getIntent().getStringExtra("name");
    greeting.setText(String.format(getString(R.string.onetap_login_welcome), firstName));
    switchUserButton.setText(String.format(getString(R.string.onetap_login_switch_user), firstName));
    secret = getIntent().getStringExtra("secret");
  }

  @Override protected void onStart() {
    super.onStart();
    // Pairs with the removal in onStop, so this handler is attached only while the activity is
    // started.
    restManager.addResponseHandler(this);
  }

  @Override protected void onStop() {
    super.onStop();
    restManager.removeResponseHandler(this);
  }

  public void signIn() {
    pendingRequestId = restManager.reAuth(secret);
  }

  public void switchUser() {
    FileUtils.clearUserData();
    // The login-v2 variant opens the registration screen; otherwise onboarding starts and receives
    // the stored auction-room flag.
    if (AssetManager.getInstance().getVariants().isLoginV2()) {
      openLogInV2();
    }else {
      startActivity(OnboardingActivity.createIntent(
        this,
        new Bundle(),
        SharedPreferencesUtil.getEventFlag(SharedPreferencesUtil.Event.ENTER_AUCTION_ROOM)));
    }
    finish();
  }

  @Override
  public void onRequestSucceeded(UUID requestId, String requestName, Parcelable result) {
    if (pendingRequestId.equals(requestId)) {
      AnalyticsUtil.trackOneTapLogin(false, true);
      startNavigation();
    }
  }

  @Override
  public void onRequestFailed(UUID requestId, String requestName, Parcelable error) {
    if (pendingRequestId.equals(requestId)) {
      // Clears stored user data before falling back to onboarding, and the failure flag makes
      // onboarding show an error snackbar.
      FileUtils.clearUserData();
      AnalyticsUtil.trackOneTapLogin(false, false);
      startActivity(OnboardingActivity.createIntentWithLoginFailure(
        this,
        new Bundle(),
        SharedPreferencesUtil.getEventFlag(SharedPreferencesUtil.Event.ENTER_AUCTION_ROOM),
        true));
      finish();
    }
  }
  public void openLogInV2 (){
    startActivity(new Intent(this, RegistrationActivity.class));
    overridePendingTransition(0, 0);
  }

  private void startNavigation() {
    AnalyticsUtil.log("SplashActivity: starting app");

    Logger.d("starting live navigation activity");
    AppsFlyerLib.getInstance().setCustomerUserId(LoggedInUtils.getUserId());

    Intent mainIntent = null;
    if (AssetManager.getInstance().getVariants().isTabsV2()) {
      mainIntent = TabsActivity.createIntent(this, null);
    } else {
      mainIntent = NavigationActivity.createAuctionsIntent(this, null, null);
    }

    // NEW_TASK together with CLEAR_TASK drops the existing activities in the task, so back does
    // not return to this screen.
    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(mainIntent);
    finish();
  }
}
