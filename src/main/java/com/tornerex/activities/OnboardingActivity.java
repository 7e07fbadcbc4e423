/*
 * Drives the onboarding and tutorial screens: a ViewPager backed by OnboardingAdapter shows intro,
 * sign-up, country and promo pages. onSkip moves forward one page, or finishes onboarding when the
 * last page is already showing. Rest service results arrive in onServiceResult and onServiceError,
 * which start the sign-in success task, add new-user steps or show promo dialogs. The pager is
 * built in onResume only once asset variants are loaded, and updateControls then sets the swipe,
 * indicator and button state for the current page. A tutorial launch uses its own layout, and its
 * next button just finishes.
 */
package com.tornerex.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import com.google.android.material.snackbar.Snackbar;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.adapters.OnboardingAdapter;
import com.tornerex.THApplication;
import com.tornerex.assets.AssetManager;
import com.tornerex.controls.OnboardingController;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.registration.model.RegistrationInfo;
import com.tornerex.fragments.PromoCodeEntryFragment;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.models.PromoCode;
import com.tornerex.services.BadgeUpdateService;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.SharedPreferencesUtil;
import com.tornerex.widgets.ExclusionalCirclePageIndicator;
import com.tornerex.widgets.SwipeableViewPager;
import com.tornerex.widgets.tophatterfontviews.TornerexTextButton;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class OnboardingActivity extends SignupActivity
    implements ViewPager.OnPageChangeListener, OnboardingController {

  private static final String className = OnboardingActivity.class.getName();
  /**
   * Extra key that marks a tutorial launch. It chooses the layout in onCreate and, once the pager
   * is built, switches the controls to tutorial mode.
   */
  private static final String tutorialExtra = className + ".is_tutorial";

  /**
   * These view fields are package-private so that OnboardingActivity$$ViewInjector can assign them
   * during ButterKnife.inject and null them in reset.
   */
  SwipeableViewPager viewPager;
  ExclusionalCirclePageIndicator pageIndicator;
  LinearLayout indicatorContainer;
  TornerexTextButton backButton;
  TornerexTextButton nextButton;
  ProgressBar progressBar;


  /**
   * Read from the intent only when the pager is first built, so it stays false until setupPager
   * runs.
   */
  private boolean tutorial;
  /**
   * Created once in setupPager and kept for the activity's life;
   * OnboardingActivity$AddNewUserSteps appends pages to it.
   */
  OnboardingAdapter adapter;
  /**
   * Set by the promo entry fragment through setPromoCodeFragment, so that the retry dialog can
   * re-enable its apply control.
   */
  PromoCodeEntryFragment promoCodeFragment;

  private Set<UUID> requestIds = new HashSet<UUID>();

  /**
   * Copies the caller's extras when a bundle is given, then records whether to enter the auction
   * room under the ENTER_AUCTION_ROOM event name.
   */
  public static final Intent createIntent(Context context, Bundle bundle, boolean joinRoom) {
    Intent intent = new Intent(context, OnboardingActivity.class);
    if (bundle != null) intent.putExtras(bundle);
    intent.putExtra(SharedPreferencesUtil.Event.ENTER_AUCTION_ROOM.toString(), joinRoom);
    return intent;
  }

  /**
   * Builds the same intent plus a flag that makes onCreate show a sign-in error snackbar.
   */
  public static final Intent createIntentWithLoginFailure(Context context, Bundle bundle,
                                                          boolean enterAuctionRoom,
                                                          boolean onetapLoginFailed) {
    Intent intent = createIntent(context, bundle, enterAuctionRoom);
    intent.putExtra("has_one_tap_login_failed", onetapLoginFailed);
    return intent;
  }

  /**
   * Carries only the tutorial flag, so the tutorial layout and the finishing next button are used.
   */
  public static final Intent createTutorialIntent(Context context) {
    Intent intent = new Intent(context, OnboardingActivity.class);
    intent.putExtra(tutorialExtra, true);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    updateUnpaidInvoicesCount();

    // A failed one-tap sign-in is reported here as a long snackbar on the content view.
    if (getIntent().getBooleanExtra("has_one_tap_login_failed", false)) {
      Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content),
          getString(R.string.simple_login_error_message), Snackbar.LENGTH_LONG).show();
    }

    // setupPager reads the same extra again, so the layout and the tutorial behaviour always
    // agree.
    setContentView(getIntent().getBooleanExtra(tutorialExtra, false)
        ? R.layout.activity_tutorial
        : R.layout.activity_onboarding);

    AnalyticsUtil.trackOnboardingStarted();

    // Binds the view fields and button listeners after setContentView, because the views must
    // exist before they can be found.
    ButterKnife.inject(this);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
    super.startActivityForResult(intent, requestCode, options);
  }

  @Override
  protected void bindPubNubService() {
    // Onboarding does not bind the PubNub service
  }

  @Override
  public void onServiceResult(UUID requestId, String requestName, Parcelable result) {
    super.onServiceResult(requestId, requestName, result);

    // Every result first hides the progress indicator; the request name then picks the next step,
    // and names not listed here are ignored.
    hideProgress();

    switch (requestName) {
      case "post_sign_in_email":
        onSignupReady();
        break;
      case "post_promo_code":
        // The result for this request is cast to PromoCode without a check, and its amount fills
        // the applied dialog.
        showPromoCodeDialog(((PromoCode) result).getAmount());
        break;
      case "post_sign_up_email":
      case "post_sign_in_facebook":
      case "post_sign_in_google":
        final User updatedUser = UserManager.getCurrentUser();
        // This is the country's localized display name, which OnboardingActivity$AddNewUserSteps
        // compares with the user's stored country.
        final String countryCode = getResources().getConfiguration().locale.getDisplayCountry();
        // Only a recently created user gets the extra promo and country steps; a returning user,
        // or no user at all, just moves on one page.
        if (updatedUser != null && updatedUser.isRecentlyCreated()) {
          // runOnUiThread runs the steps at once on the main thread, or posts them there from any
          // other thread, because they change the adapter and the pager.
          runOnUiThread(new OnboardingActivity$AddNewUserSteps(this, updatedUser, countryCode));
        } else {
          onSkip();
        }
        break;
      // Stores the updated user the server answered before the sign-in success flow runs. Nothing
      // happens without one.
      case "post_update_profile":
        if (result instanceof User) {
          UserManager.storeUser((User) result, true);
          onSignupReady();
        }
        break;
    }
  }

  @Override
  public void onServiceError(UUID requestId, String requestName, Parcelable error) {
    super.onServiceError(requestId, requestName, error);
    hideProgress();

    // A failure of the social login request shows the Google failure dialog and resets the Google
    // API client by disconnecting and connecting it. It then returns, so the request-name switch
    // below is skipped.
    if (socialLoginRequestId != null && socialLoginRequestId.equals(requestId)) {
      AnalyticsUtil.logException(
          new RuntimeException("Failed signin with google"));
      AlertDialogFragment.builderWithText(getString(R.string.google_sign_in_failed),
          getString(
              R.string.google_sign_in_failed_subtitle)).setPositiveBtnText(
          getString(R.string.okay_button)).show(getSupportFragmentManager(), "");
      googleApiClient.disconnect();
      googleApiClient.connect();
      return;
    }

    switch (requestName) {
      case "post_promo_code":
        // A rejected promo code opens the retry dialog; its buttons either re-enable code entry or
        // skip the step.
        showRetryDialog(error);
        break;
    }
  }

  @Override
  protected void onSignupReady() {
    // Skips the sign-in work when the activity is already finishing, so no task starts for a
    // closing screen.
    if (!isFinishing()) {
      AnalyticsUtil.trackSignInSucceeded();
      new OnboardingActivity$SinginSuccessTask(this).execute((Void) null);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The pager is built only once asset variants exist, because finishOnboarding reads them.
    // setupPager hides the progress bar at that point, and later resumes only refresh the
    // controls.
    if (AssetManager.getInstance().getVariants() != null) {
      setupPager();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    dismissProgressDialog();
  }

  private void setupPager() {
    // The adapter is created once, so a second resume keeps the current page and only refreshes
    // the controls.
    if (adapter == null) {
      tutorial = getIntent().getBooleanExtra(tutorialExtra, false);
      adapter = new OnboardingAdapter(getSupportFragmentManager(), tutorial);
      viewPager.setAdapter(adapter);

      progressBar.setVisibility(View.GONE);
      pageIndicator.setViewPager(viewPager);
      // Dots for the sign-up and promo pages are excluded. Page changes reported by the indicator
      // come back here through onPageSelected.
      pageIndicator.setOnClickListener(null);
      pageIndicator.setOnPageChangeListener(this);
      pageIndicator.setExcludedPositions(adapter.getSignUpIndex(), adapter.getPromoIndex());
    }
    updateControls();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;

    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        result = super.onOptionsItemSelected(item);
        break;
      default:
        result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  public void onBackClick(View view) {
    // Stops at the first page: from page 0 it stays on 0, and from page 3 it goes to 2.
    int nextItem = Math.max(0, viewPager.getCurrentItem() - 1);
    AnalyticsUtil.log("Showing step " + nextItem);
    viewPager.setCurrentItem(nextItem);
    updateControls();
  }

  public void onNextClick(View view) {
    // In the tutorial the next button closes the screen instead of paging.
    if (tutorial) {
      finish();
    } else {
      int currentIndex = viewPager.getCurrentItem();
      // Skipping from the sign-up or promo page is tracked before advancing; other pages advance
      // without that event.
      if (adapter.isSignUp(currentIndex)) {
        AnalyticsUtil.trackSignUpSkipped();
      } else if (adapter.isPromo(currentIndex)) {
        AnalyticsUtil.trackPromoSkipped();
      }
      onSkip();
      updateControls();
    }
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    //Nothing to work on here
  }

  /**
   * Keeps the swipe and button state in step after swipes as well as after button presses.
   */
  @Override public void onPageSelected(int position) {
    updateControls();
  }

  @Override public void onPageScrollStateChanged(int state) {
    //Nothing to work on here
  }

  private void updateControls() {
    // Tutorial mode shows the same controls on every page: next is labelled to start auctions, and
    // back is hidden but still takes up space.
    if (tutorial) {
      nextButton.setVisibility(View.VISIBLE);
      backButton.setVisibility(View.INVISIBLE);
      nextButton.setText(R.string.start_auction_title);
      indicatorContainer.setVisibility(View.VISIBLE);
    } else {
      int currentItem = viewPager.getCurrentItem();
      if (adapter.isIntroduction(currentItem)) {
        viewPager.setSwipeEnabled(true);
        indicatorContainer.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
      } else if (adapter.isSignUp(currentItem)) {
        viewPager.setSwipeEnabled(false);
        indicatorContainer.setVisibility(View.GONE);
      } else if (adapter.isSelectCountry(currentItem)) {
        viewPager.setSwipeEnabled(false);
        indicatorContainer.setVisibility(View.GONE);
      } else if (adapter.isPromo(currentItem)) {
        viewPager.setSwipeEnabled(false);
        indicatorContainer.setVisibility(View.GONE);
      } else {
        viewPager.setSwipeEnabled(true);
        nextButton.setText(R.string.next_button);
        backButton.setVisibility(View.VISIBLE);
        pageIndicator.setVisibility(View.VISIBLE);
        indicatorContainer.setVisibility(View.VISIBLE);
      }
    }
  }

  public void setPromoCodeFragment(PromoCodeEntryFragment fragment) {
    promoCodeFragment = fragment;
  }

  /**
   * For a real onboarding run, it records the bid-warning state, clears the onboarding and
   * auction-room flags and opens the main screen; in tutorial mode it only closes. Both paths
   * start a badge update and finish.
   */
  private void finishOnboarding() {
    if (!tutorial) {
      User user = UserManager.getCurrentUser();

      // The stored flag is the inverse of the user's needsBidWarning: false while a warning is
      // still due, and true otherwise or when there is no user.
      if (user != null && user.getNeedsBidWarning()) {
        SharedPreferencesUtil.setBidWarningShown(false);
      } else {
        SharedPreferencesUtil.setBidWarningShown(true);
      }

      Intent mainIntent = null;

      // New or missing users always go to the auctions screen; only a returning user can get the
      // tabs screen, and only when the tabs variant is on.
      if (user == null || user.isRecentlyCreated()) {
        mainIntent = NavigationActivity.createAuctionsIntent(this, null, null);
      } else if (AssetManager.getInstance().getVariants().isTabsV2()) {
        mainIntent = TabsActivity.createIntent(this, null);
      } else {
        mainIntent = NavigationActivity.createAuctionsIntent(this, null, null);
      }

      SharedPreferencesUtil.setEventFlag(SharedPreferencesUtil.Event.ONBOARDING, false);
      SharedPreferencesUtil.setEventFlag(SharedPreferencesUtil.Event.ENTER_AUCTION_ROOM, false);
      startActivity(mainIntent);
      overridePendingTransition(0, 0);
    }
    BadgeUpdateService.startUpdate(OnboardingActivity.this);
    finish();
  }

  @Override
  public void onSkip() {
    // Advances one page, or finishes when the last page is already showing. With 4 pages, from
    // page 2 it shows page 3, and from page 3 it calls finishOnboarding.
    int nextItem = viewPager.getCurrentItem() + 1;
    if (nextItem < adapter.getCount()) {
      AnalyticsUtil.log("Showing step " + nextItem);
      viewPager.setCurrentItem(nextItem);
    } else {
      // Finish onboarding
      AnalyticsUtil.log("Finishing onboarding...");
      AnalyticsUtil.trackOnboardingFinished();
      finishOnboarding();
    }
  }

  @Override public void onApplyPromoCode(String promoCode) {
    // A null or empty code is ignored, with no progress shown.
    if (!TextUtils.isEmpty(promoCode)) {
      showProgress();
      // The progress indicator stays until onServiceResult or onServiceError hides it; they then
      // show the applied or the retry dialog.
      restServiceManager.postPromoCode(promoCode);
    }
  }

  @Override
  public void onEmailLogin(String email) {
    showProgress();
    // The returned id is kept in the inherited registerRequestId field.
    registerRequestId = getRestServiceManager().signUpWithEmail(email, "onboarding_flow");
  }

  private void showPromoCodeDialog(int promoAmount) {
    // Logged-in and logged-out users get different wording, and each is formatted with the
    // discount amount.
    String discountText = String.format(
        getString(LoggedInUtils.isLoggedIn() ? R.string.promo_code_discount_description
            : R.string.promo_code_discount_description_logged_out), promoAmount);

    new AlertDialog.Builder(this)
        .setTitle(getString(R.string.applied_promo_code_subtitle))
        .setMessage(discountText)
        .setPositiveButton(R.string.okay_button, new OnboardingActivity$PromoAppliedListener(this)).create().show();
  }

  private void showRetryDialog(Parcelable error) {
    // Uses the server's message when the error is an ErrorResponse that carries one; otherwise the
    // generic incorrect-code text is shown.
    String message = error instanceof ErrorResponse ? ((ErrorResponse) error).getErrorMessage() : null;
    new AlertDialog.Builder(this)
        .setTitle(getString(R.string.incorrect_promo_code_subtitle))
        .setMessage(message != null ? message : getString(R.string.incorrect_promo_code_description))
        .setPositiveButton(R.string.try_again_button, new OnboardingActivity$PromoRetryListener(this))
        .setNegativeButton(R.string.cancel_button, new OnboardingActivity$PromoRetryCancelListener(this))
        .create()
        .show();
  }
}
