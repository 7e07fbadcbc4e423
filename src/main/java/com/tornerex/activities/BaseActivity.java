/*
 * Base for the app's screens. It ties the activity lifecycle to analytics logging, REST response
 * handling, EventBus, logout and push receivers, and a network-disconnect listener. Most of these
 * are registered in onResume and undone in onPause, so they act only while the screen is in the
 * foreground. It also keeps an unpaid-invoice count taken from InvoiceCache, which decides whether
 * the invoice menu item is shown. Logged-out users, except on OnboardingActivity, are sent to
 * SplashActivity.
 */
package com.tornerex.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tornerex.Config;
import com.tornerex.R;
import com.tornerex.THApplication;
import com.tornerex.assets.AssetManager;
import com.tornerex.asynctasks.LogoutTask;
import com.tornerex.asynctasks.LogoutTask$LogoutTaskListener;
import com.tornerex.fragments.dialog.networkerror.NetworkErrorDialogFragment;
import com.tornerex.interfaces.TornerexDisconnectListener;
import com.tornerex.api.NetworkUtils;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.features.payflow.InvoiceCache;
import com.tornerex.push.PushNotificationHandler;
import com.tornerex.receivers.LogoutReceiver;
import com.tornerex.receivers.PauseReceiver;
import com.tornerex.receivers.PushNotificationReceiver;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.FileUtils;
import com.tornerex.utils.GeneralUtils;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.SharedPreferencesUtil;
import com.urbanairship.analytics.Analytics;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements RestServiceManager.ServiceResponseHandler {

    PushNotificationHandler pushNotificationHandler;
    public RestServiceManager restServiceManager;
    protected Toolbar toolbar;
    private ProgressDialog progressDialog;
    /**
     * A snapshot of InvoiceCache size. It is set in onCreate and after a "get_invoices" result,
     * and reset to 0 when there is nothing to show.
     */
    private int unpaidInvoicesCount;
    private boolean pendingFlag = false;
    /**
     * Weak references let attached fragments be collected while still listed. WeakReference keeps
     * identity equality, so attaching the same fragment twice adds two entries.
     */
    private Set<WeakReference<Fragment>> attachedFragments = new HashSet<>();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets onResume's push-extra check read the newest intent, not the
        // one that first started the activity.
        setIntent(intent);
        AnalyticsUtil.log(this.getClass().getSimpleName() + ": onCreate " + GeneralUtils.getDebugInfo(THApplication.getInstance()));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Config.isAutomationFlavor()) {
            TornerexRestApi.instance.initialize(this);
        }

        // finish() does not return, so the rest of onCreate still runs after the redirect to
        // splash.
        if (AssetManager.getInstance().getAssetData() == null) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }

        pushNotificationHandler = PushNotificationHandler.getInstance();

        // The resource boolean picks a fixed orientation: portrait when true, landscape otherwise.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        restServiceManager = new RestServiceManager(this);
        unpaidInvoicesCount = InvoiceCache.getInstance().size();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass onCreate has called setContentView, so R.id.toolbar can be
        // found.
        setupToolbar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!Config.isAutomationFlavor()) {
            Analytics.activityStarted(this);

            AnalyticsUtil.log(this.getClass().getSimpleName() + ": onStart");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        if (shouldShowInvoices()) {
            updateInvoiceMenu(menu);
        }

        // The item starts hidden here, even if updateInvoiceMenu showed it. onPrepareOptionsMenu,
        // which runs afterwards, sets its final visibility from unpaidInvoicesCount.
        MenuItem leftItem = menu.findItem(R.id.item_left);
        if (leftItem != null) {

            leftItem.setVisible(false);
            ImageButton invoiceButton = (ImageButton) findViewById(R.id.invoices);
            if (invoiceButton != null) {
                invoiceButton.setVisibility(View.GONE);
            }
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Update the menu visibility based on current unpaid invoices count
        boolean hasUnpaidInvoices = hasUnpaidInvoices();
        Logger.d("mUnpaidInvoicesCount in onPrepareOptionsMenu is " + unpaidInvoicesCount);
        MenuItem leftItem = menu.findItem(R.id.item_left);
        if (leftItem != null) {
            leftItem.setVisible(hasUnpaidInvoices);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the record that onPause writes, so a stored activity name means that screen is
        // currently paused.
        SharedPreferencesUtil.setLastPausedActivity(null, 0L);

        AnalyticsUtil.onActivityResumed();

        AnalyticsUtil.log(this.getClass().getSimpleName() + ": onResume");
        AnalyticsUtil.setCurrentActivity(this);

        AnalyticsUtil.setApplication((THApplication) getApplication());
        restServiceManager.addResponseHandler(this);

        // EventBus throws if the same subscriber registers twice, so it registers only when not
        // already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        LogoutReceiver.register(this, logoutReceiver);

        IntentFilter intentFilter = new IntentFilter(PushNotificationReceiver.ACTION_PUSH_RECEIVED);
        // The handler is attached before handling the launch intent below, so a push can be shown
        // through this fragment manager.
        pushNotificationHandler.attach(this, getSupportFragmentManager(), false);

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(pushReceiver, intentFilter);

        // If the activity was started with a push notification intent, handle it.
        Intent activityIntent = getIntent();
        if (activityIntent != null &&
                (activityIntent.hasExtra("push_bundle") ||
                        activityIntent.hasExtra("extra"))) {
            pushNotificationHandler.handleIntent(activityIntent);
        }

        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            NetworkErrorDialogFragment.builder().show(
                    getSupportFragmentManager());
        }

        // If we're not logged in, redirect to the splash screen
        if (!LoggedInUtils.isLoggedIn() && !(this instanceof OnboardingActivity)) {
            // OnboardingActivity is exempt, so users can reach login without a loop back to
            // splash. The disconnect listener is added only when the user is logged in, but
            // onPause removes it in every case.
            redirectToSplash();
        } else {
            NetworkUtils.addDisconnectListener(disconnectListener);
            // A positive count redraws the menu to show the invoice item. Otherwise
            // resetInvoiceCount sets it to 0 and redraws to hide it.
            if (unpaidInvoicesCount > 0) {
               invalidateOptionsMenu();
            } else {
                resetInvoiceCount();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        String activityName = this.getClass().getSimpleName();
        AnalyticsUtil.log(activityName + ": onPause");
        AnalyticsUtil.onActivityPaused();

        // Mirrors onResume: handlers, receivers, the EventBus subscription and the push handler
        // are released while paused.
        restServiceManager.removeResponseHandler(this);

        LogoutReceiver.unregister(this, logoutReceiver);
        PauseReceiver.sendPauseBroadcast(this);

        EventBus.getDefault().unregister(this);

        pushNotificationHandler.detach();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(pushReceiver);
        NetworkUtils.removeDisconnectListener(disconnectListener);

        // Records which screen paused and when; onResume clears it.
        SharedPreferencesUtil.setLastPausedActivity(activityName, System.currentTimeMillis());
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!Config.isAutomationFlavor()) {
            Analytics.activityStopped(this);

            AnalyticsUtil.log(this.getClass().getSimpleName() + ": onStop");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AnalyticsUtil.log(this.getClass().getSimpleName() + ": onDestroy");
        // Passing 0, 0 turns off the closing transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        attachedFragments.add(new WeakReference<>(fragment));
    }

    private void redirectToSplash() {
        Intent intent = new Intent();
        intent.setClass(this, SplashActivity.class);
        // The splash screen starts in a new task and this screen finishes, so the user cannot go
        // back to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * An empty title leaves room for the logo icon. Up navigation is enabled whenever an action
     * bar exists, even without the custom toolbar.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            setTitle("");
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setIcon(R.drawable.vector_top_logo);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * Looks up the toolbar and sets it as the action bar again on each call, so the title applies
     * even before setupToolbar has run.
     */
    public void setToolbarTitle(String title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            setTitle(title);
        }
    }

    protected RestServiceManager getRestServiceManager() {
        return restServiceManager;
    }

    /**
     * The cache is cleared before logout starts. The progress dialog is shown before execute, so
     * onLoggedOut can dismiss it before redirecting to splash.
     */
    protected void logout() {
        FileUtils.clearCache();

        LogoutTask logoutTask = new LogoutTask(new LogoutTask$LogoutTaskListener() {
            @Override
            public void onLoggedOut() {
                dismissProgressDialog();

                redirectToSplash();
            }
        }, this);

        showProgressDialog(getString(R.string.logging_out));
        logoutTask.execute((Void) null);
    }

    @Override
    public void onServiceResult(UUID uuid, String action, Parcelable result) {
        // Only "get_invoices" is handled; other actions are ignored. The count is refreshed from
        // InvoiceCache, then the menu is redrawn or reset.
        switch (action) {
            case "get_invoices": {
                updateUnpaidInvoicesCount();
                if (shouldLoadInvoices() && getUnpaidInvoicesCount() > 0) {
                    invalidateOptionsMenu();
                } else {
                    resetInvoiceCount();
                }
                break;
            }
        }
    }

    @Override
    public void onServiceError(UUID uuid, String action, Parcelable error) {
        // Errors that are not ErrorResponse are ignored. A network error shows a dialog. HTTP 401
        // starts a logout with no listener, so no progress dialog or redirect comes from here.
        // Anything else shows a generic snackbar.
        if (error instanceof ErrorResponse) {
            ErrorResponse errorResponse = ((ErrorResponse) error);

            if (errorResponse.isNetworkError()) {
                showNetworkErrorDialog();
            } else if (errorResponse.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                new LogoutTask(null, this).execute((Void) null);
            } else {
                Snackbar.make(
                        getWindow().getDecorView().findViewById(android.R.id.content),
                        getString(R.string.generic_error_message),
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * EventBus delivers on the main thread, so dialogs and snackbars are safe to show. The
     * branches match onServiceError.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorResponse(ErrorResponse errorResponse) {
        if (errorResponse.isNetworkError()) {
            showNetworkErrorDialog();
        } else if (errorResponse.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            new LogoutTask(null, this).execute((Void) null);
        } else {
            Snackbar.make(
                    getWindow().getDecorView().findViewById(android.R.id.content),
                    getString(R.string.generic_error_message),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    protected void showNetworkErrorDialog() {
        NetworkErrorDialogFragment.builder().show(
                getSupportFragmentManager());
    }

    protected void showProgressDialog(String message) {
        // Each call makes a new dialog and overwrites the field, so only the latest one can be
        // dismissed through it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(message);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        // Dismisses and clears the field only while the activity is not finishing and the dialog
        // is showing; otherwise the reference is kept.
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The same instance is passed to add and remove, so onPause unregisters exactly what onResume
     * registered.
     */
    private final TornerexDisconnectListener disconnectListener = new TornerexDisconnectListener() {
    };

    /**
     * Forwards each local push broadcast, registered in onResume, to the push handler.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pushNotificationHandler.handleIntent(intent);
        }
    };

    /**
     * A logout broadcast runs the full logout, with the progress dialog and the redirect.
     */
    private LogoutReceiver logoutReceiver = new LogoutReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logout();
        }
    };

    protected void onInvoiceButtonClicked() {
        AnalyticsUtil.trackInvoicesMenuTap();
        AnalyticsUtil.trackPayflowStart();
        PaymentsUtil.startPaymentFlow(this, "Menu with one invoice");
    }

    /**
     * Uses InvoiceCache size directly, not unpaidInvoicesCount. If the cache is non-empty, the
     * item and button are shown, clicks start the payment flow, and the badge shows the count;
     * otherwise both are hidden.
     */
    protected void updateInvoiceMenu(Menu menu) {
        if (shouldShowInvoices()) {
            Logger.d("Invoice count is " + InvoiceCache.getInstance().size());
            MenuItem leftItem = menu.findItem(R.id.item_left);
            View invoiceView = leftItem.getActionView();
            ImageButton invoiceButton = (ImageButton) invoiceView.findViewById(R.id.invoices);

            if (InvoiceCache.getInstance().size() > 0) {
                leftItem.setVisible(true);
                invoiceButton.setVisibility(View.VISIBLE);

                if (invoiceView != null && invoiceButton != null) {
                    invoiceButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onInvoiceButtonClicked();
                        }
                    });

                    ((TextView) invoiceView.findViewById(R.id.invoices_count))
                            .setText(String.valueOf(InvoiceCache.getInstance().size()));
                }
            } else {
                leftItem.setVisible(false);
                invoiceButton.setVisibility(View.GONE);
            }
        }
    }

    protected void refreshData() {
        getRestServiceManager().refresh();
    }

    /**
     * Setting 0 and redrawing makes onPrepareOptionsMenu hide the invoice item.
     */
    protected void resetInvoiceCount() {
        setUnpaidInvoicesCount(0);
        invalidateOptionsMenu();
    }

    /**
     * A hook for subclasses; by default the invoice menu is always set up.
     */
    protected boolean shouldShowInvoices() {
        return true;
    }

    protected boolean hasUnpaidInvoices() {
        return shouldLoadInvoices() && getUnpaidInvoicesCount() > 0;
    }

    /**
     * A hook for subclasses; returning false hides the invoice item whatever the count.
     */
    protected boolean shouldLoadInvoices() {
        return true;
    }

    public int getUnpaidInvoicesCount() {
        return unpaidInvoicesCount;
    }

    protected void updateUnpaidInvoicesCount() {
        setUnpaidInvoicesCount(InvoiceCache.getInstance().size());
    }

    private void setUnpaidInvoicesCount(int unpaidInvoicesCount) {
        this.unpaidInvoicesCount = unpaidInvoicesCount;
    }
}
