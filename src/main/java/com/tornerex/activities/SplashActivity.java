/*
 * Launch screen that sets up app services on a background thread and then sends the user on.
 * InitTask loads remote assets. On completion it either shows the error, re-authenticates a
 * logged-in user, or starts one-tap login, the login screen or onboarding. The re-auth reply
 * arrives in onServiceResult, and navigateToApp forwards to a proxy intent or to the main tabs
 * screen. This activity is added as a response handler in onCreate and onResume, and removed in
 * onPause.
 */
package com.tornerex.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonObject;
import com.tornerex.R;
import com.tornerex.assets.AssetManager;
import com.tornerex.asynctasks.LogoutTask;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.registration.RegistrationActivity;
import com.tornerex.models.current.CatalogGroupProvider;
import com.tornerex.api.NetworkUtils;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.preference.NagPreference;
import com.tornerex.push.PushNotificationHandler;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.FileUtils;
import com.tornerex.utils.GsonUtil;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.SharedPreferencesUtil;
import com.urbanairship.analytics.Analytics;
import com.urbanairship.google.PlayServicesUtils;

import java.util.UUID;

import retrofit.RetrofitError;

public class SplashActivity extends AppCompatActivity implements RestServiceManager.ServiceResponseHandler {

    /**
     * Created per activity in onCreate and also used by InitTask.onPostExecute to send the re-auth
     * request.
     */
    RestServiceManager restServiceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        restServiceManager = new RestServiceManager(this);
        restServiceManager.addResponseHandler(this);

        if (savedInstanceState == null) {
            // Don't increase launch count during device rotation.
            NagPreference.INSTANCE.increaseLaunchCount();
        }

        // The single null argument only fills the parameter list; doInBackground ignores it.
        new InitTask(this).execute((Void) null);
    }

    // load assets
    private static class InitTask extends AsyncTask<Void, Void, ErrorResponse> {

        /**
         * The screen whose services this task sets up, and which it calls back after finishing.
         */
        final SplashActivity activity;

        InitTask(SplashActivity activity) {
            this.activity = activity;
        }

        /**
         * Runs the setup steps in order on a worker thread. Only a RetrofitError while fetching
         * assets ends the task with an ErrorResponse. Any other exception from fetching or loading
         * assets is logged, and null is returned, as on success. Exceptions from earlier steps are
         * not caught here.
         */
        @Override
        protected ErrorResponse doInBackground(Void... v) {
            // Initialize components and load assets.
            GsonUtil.getGson();

            NetworkUtils.INSTANCE.fetchAdvertisingId();
            logScreenDimensions();

            CatalogGroupProvider.Instance.initialize(false);

            AnalyticsUtil.initLogger(activity.getApplicationContext());
            AnalyticsUtil.initializeTracking();
            AnalyticsUtil.setActivity(activity);

            AnalyticsUtil.log("SplashActivity: InitTask");

            AnalyticsUtil.initializeAttribution(activity.getApplicationContext());

            // Starts the analytics session and bumps attend_count once per task run, from the
            // worker thread.
            activity.startSession();

            try {
                JsonObject asset = TornerexRestApi.instance.getAssets();
                // The raw asset JSON is saved to preferences before AssetManager parses it, so a
                // failure in load still leaves the saved copy.
                SharedPreferencesUtil.INSTANCE.setAssets(asset.toString());
                AssetManager.getInstance().load(asset);
            } catch (RetrofitError e) {
                return new ErrorResponse(e);
            } catch (Exception e) {
                AnalyticsUtil.logException(e);
            }

            return null;
        }

        private void logScreenDimensions() {
            Resources resources = activity.getApplicationContext().getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();

            // Converts pixels to density-independent pixels: 1080 px wide at density 3.0 gives 360
            // dp.
            float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
            float dpHeight = displayMetrics.heightPixels / displayMetrics.density;

            Logger.d("screen dimensions dpWidth = " + dpWidth + ", dpHeight = " + dpHeight);
        }

        /**
         * Runs on the main thread, choosing one route: an error goes back to the activity, a
         * logged-in user is re-authenticated, and otherwise a login or onboarding screen is
         * started.
         */
        @Override
        protected void onPostExecute(ErrorResponse result) {

            super.onPostExecute(result);

            if (result != null) {
                // Call back onto the activity.
                activity.handleError(result);
            } else if (LoggedInUtils.isLoggedIn()) {
                // Navigation waits for the "post_re_auth" reply, handled in onServiceResult.
                String lastUserSecret = UserManager.getAuthToken();
                activity.restServiceManager.reAuth(lastUserSecret);
            } else if (!LoggedInUtils.isLoggedIn()) {
                String[] autofillCredentials = FileUtils.readAutofillCredentials();
                // Entries 0 and 1 of the saved credentials are passed to the one-tap login screen;
                // this branch does not finish the splash screen.
                if (autofillCredentials != null) {
                    Intent oneTapLoginActivity = OneTapLoginActivity.createIntent(activity, autofillCredentials[0], autofillCredentials[1]);
                    activity.startActivity(oneTapLoginActivity);
                } else {
                    AssetManager am = AssetManager.getInstance();
                    // A variant flag from the loaded assets picks the newer login screen or the
                    // onboarding flow.
                    if (am.getVariants().isLoginV2()) {
                        activity.openLogin();
                    } else {
                        AnalyticsUtil.log("SplashActivity: starting onboarding");
                        // Builds the push bundle from the launch URI and passes it to onboarding,
                        // together with the saved enter-auction-room event flag.
                        Bundle pushBundle = PushNotificationHandler.getBundleFromUri(activity.getIntent().getData(), true);

                        Intent onboardingIntent = OnboardingActivity.createIntent(activity, pushBundle,
                                SharedPreferencesUtil.getEventFlag(SharedPreferencesUtil.Event.ENTER_AUCTION_ROOM));
                        activity.startActivity(onboardingIntent);
                    }

                    // Finishes the splash screen after either the login or the onboarding screen
                    // has started.
                    activity.finish();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.activityStarted(this);
        // Play services errors are handled only when the Play Store is available on the device.
        if ("google".equalsIgnoreCase("google") && PlayServicesUtils.isGooglePlayStoreAvailable()) {
            PlayServicesUtils.handleAnyPlayServicesError(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removes, then re-adds, this activity as a handler; the first onResume comes after
        // onCreate, which has already added it.
        restServiceManager.removeResponseHandler(this);
        restServiceManager.addResponseHandler(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtil.flush();
        // Stops listening while paused, after flushing analytics.
        restServiceManager.removeResponseHandler(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.activityStopped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called from InitTask's worker thread; each call counts one more attend_count.
     */
    final void startSession() {
        Logger.d("startSession");
        AnalyticsUtil.startSession();

        AnalyticsUtil.incrementCounter("attend_count");
    }

    @Override
    public void onServiceResult(UUID requestId, String requestName, Parcelable result) {
        // Only the re-auth reply is acted on; its request id is not checked, and all other names
        // are ignored.
        switch (requestName) {
            case "post_re_auth":
                navigateToApp();
                break;
        }
    }

    @Override
    public void onServiceError(UUID requestId, String requestName, Parcelable result) {
        // Errors whose result is not an ErrorResponse, including null, are ignored.
        if (result instanceof ErrorResponse) {
            ErrorResponse error = (ErrorResponse) result;
            handleError(error);
        }
    }

    /**
     * A 401 status runs LogoutTask; any other status shows a generic snackbar on the content view,
     * and a null result does nothing.
     */
    final void handleError(ErrorResponse result) {
        if (result != null) {
            if (result.getStatusCode() == 401) {
                new LogoutTask(null, this).execute((Void) null);
            } else {
                View rootView = getWindow().getDecorView();
                Snackbar.make(rootView.findViewById(android.R.id.content),
                        getString(R.string.generic_error_message),
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A proxy intent takes priority. Otherwise, if the last warm-up bid was at most five minutes
     * ago, two warm-up flags are set before the tabs screen starts. For example, a bid three
     * minutes ago gives a diff of 180000 ms, which is at most 300000, so both flags are set.
     */
    private void navigateToApp() {
        long lastBidWarmUpTime = SharedPreferencesUtil.getLastBidWarmUpTime();
        long now = System.currentTimeMillis();
        long diff = now - lastBidWarmUpTime;

        // Intent to forward to, if one was passed in
        Intent proxyIntent = getIntent().getParcelableExtra("proxy");
        // The proxy path skips the warm-up check and the tabs screen completely.
        if (proxyIntent != null) {
            AnalyticsUtil.log("SplashActivity: starting proxy intent");
            startActivity(proxyIntent);
            finish();
        } else {
            // Clear the existing activity stack and start the main activity
            AnalyticsUtil.log("SplashActivity: starting app");
            Logger.d("starting live navigation activity");
            AppsFlyerLib.getInstance().setCustomerUserId(LoggedInUtils.getUserId());

            // Time diff for which we want to consider a warm-up bid.
            long diffThreshold = 5 * 60 * 1000; // 5 minutes (in ms)
            if (diff <= diffThreshold) {
                SharedPreferencesUtil.setWarmUpBidEligible();
                SharedPreferencesUtil.setWarmUpBidPending();
            }

            Uri intentUri = getIntent().getData();
            Bundle extras;
            // Extras come from the launch URI when one exists, and otherwise from the intent's own
            // extras.
            if (intentUri == null) {
                extras = getIntent().getExtras();
            } else {
                extras = PushNotificationHandler.getBundleFromUri(intentUri, true);
            }

            Intent tabsIntent;
            AssetManager assetManager = AssetManager.getInstance();
            // An asset variant flag picks the tabs screen or the navigation screen, and only the
            // navigation screen also receives the URI.
            if (assetManager.getVariants().isTabsV2()) {
                tabsIntent = TabsActivity.createIntent(this, extras);
            } else {
                tabsIntent = NavigationActivity.createAuctionsIntent(this, intentUri, extras);
            }
            // Clearing the task means Back from the main screen does not return to the splash
            // screen.
            tabsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(tabsIntent);
            finish();
        }
    }

    /**
     * Starts registration without finishing this screen; InitTask.onPostExecute finishes it right
     * after this call.
     */
    public void openLogin() {
        Intent logInIntent = new Intent(this, RegistrationActivity.class);
        startActivity(logInIntent);
    }
}
