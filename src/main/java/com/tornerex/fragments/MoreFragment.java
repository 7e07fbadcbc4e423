/*
 * Shows the server-driven settings list of the More screen and performs the actions its rows
 * trigger. onActivityCreated requests the settings assets and starts a badge update; the result
 * arrives in onServiceStarted, which records lastRefreshTime, hides the progress bar and builds a
 * new adapter with an app-version row appended. Two receivers, listening only between onResume and
 * onPause, write invoice data into package-private fields and trigger refreshes based on
 * lastRefreshTime. As the MoreActionExecutor, the fragment turns row clicks into activity
 * launches, preference changes, a logout broadcast and mark-seen requests.
 */
package com.tornerex.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tornerex.Config;
import com.tornerex.R;
import com.tornerex.features.payflow.UnpaidInvoicesActivity;
import com.tornerex.features.share.InviteFriendsVariableActivity;
import com.tornerex.features.user.EditProfileActivity;
import com.tornerex.activities.OnboardingActivity;
import com.tornerex.activities.OpenSourceLicensesActivity;
import com.tornerex.features.webview.WebViewActivity;
import com.tornerex.assets.AssetManager;
import com.tornerex.models.settings.SettingsRow;
import com.tornerex.models.settings.SettingsSection;
import com.tornerex.receivers.InvoicePaymentReciever;
import com.tornerex.receivers.LogoutReceiver;
import com.tornerex.receivers.RefreshSettingsReciever;
import com.tornerex.services.BadgeUpdateService;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.UUID;

public class MoreFragment extends BaseFragment implements MoreActionExecutor {

    /**
     * Replaced on each settings result; the refresh receiver calls notifyDataSetChanged on it.
     */
    protected RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ProgressBar progressBar;
    /**
     * Set when a settings result arrives; 0 means no result yet, and then the refresh receiver
     * does nothing.
     */
    long lastRefreshTime;
    /**
     * Updated from broadcast extras by the invoice receiver.
     */
    int invoiceCount = 0;
    String firstInvoiceId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only finds views; the layout manager and the data request wait for onActivityCreated.
     */
    @Override
    public View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_more, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.more_options);
        progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips the request and list setup when the activity is already finishing.
        if (!getActivity().isFinishing()) {

            // Automation builds hide the progress bar from the start.
            if(!Config.isAutomationFlavor()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }

            getRestServiceManager().getAssetsOptions();
            BadgeUpdateService.startUpdate(getContext());

            // Lets the list skip re-measuring its own size when the adapter contents change.
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

        }
    }

    /**
     * Created with the fragment but registered only while resumed, so broadcasts sent while paused
     * are not received.
     */
    private InvoicePaymentReciever invoicePaymentReceiver = new MoreFragment$InvoiceCountReceiver(this);

    private RefreshSettingsReciever refreshSettingsReceiver = new MoreFragment$SettingsRefreshReceiver(this);

    @Override
    public void onResume() {
        super.onResume();
        InvoicePaymentReciever.register(getContext(), invoicePaymentReceiver);
        RefreshSettingsReciever.register(getContext(), refreshSettingsReceiver);

    }

    @Override
    public void onPause() {
        super.onPause();
        InvoicePaymentReciever.unregister(getContext(), invoicePaymentReceiver);
        RefreshSettingsReciever.unregister(getContext(), refreshSettingsReceiver);
    }

    @Override
    public void onServiceStarted(final UUID requestId, final String action, final Parcelable resultData) {
        switch (action) {
            // A null result still sets lastRefreshTime and stops the spinner; otherwise the
            // sections are read from the "assets" entry of the bundle.
            case "get_assets_options":
                lastRefreshTime = System.currentTimeMillis();
                progressBar.setVisibility(View.GONE);
                if(resultData != null) {
                    final Bundle resultsBundle = (Bundle) resultData;
                    final ArrayList<SettingsSection> settingsSections = resultsBundle.getParcelableArrayList("assets");
                    showSettingsSections(settingsSections);
                } else {
                    AnalyticsUtil.log("The response values are a null, they should contain the setting sections");
                }
            default:
                break;
        }
    }

    @Override
    public void onServiceError(final UUID requestId, final String action, final Parcelable resultData) {
        super.onServiceError(requestId, action, resultData);
        switch(action) {
            // On failure only the spinner is hidden; lastRefreshTime keeps the time of the last
            // success.
            case "get_assets_options":
                progressBar.setVisibility(View.GONE);

                break;
            default:
                break;
        }

    }

    /**
     * Adds the version row to the passed list's last section so it ends the list; if that section
     * has no rows nothing is added, and a null list leaves the current adapter in place.
     */
    protected void showSettingsSections(final ArrayList<SettingsSection> settingsSections) {
        if(settingsSections != null) {
            if (!settingsSections.isEmpty() && settingsSections.get(settingsSections.size() - 1).getRows() != null) {
                settingsSections.get(settingsSections.size() - 1).getRows().add(createVersionRow());
            }
            adapter = new MoreFragment$SettingsSectionAdapater(settingsSections, this);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Formats app_and_version with the installed versionName; returns null if the package lookup
     * throws NameNotFoundException.
     */
    protected SettingsRow createVersionRow() {
        SettingsRow versionRow = null;
        try {
            final String title = String.format(getString(R.string.app_and_version),
                    getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
            versionRow = new SettingsRow(null, title, null, null);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionRow;
    }

    @Override
    public void openInWebView(final String url, final String title) {
        startActivity(WebViewActivity.Companion.buildIntentForUrl(getContext(), url, title));
    }

    /**
     * A null or empty URL, or any failure to start the view intent such as no app handling it, is
     * logged instead of thrown.
     */
    @Override
    public void openInBrowser(final String url) {
        // launch web browser
        if (!TextUtils.isEmpty(url)) {
            try {
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            } catch (final Exception e) {
                AnalyticsUtil.logException(e);
            }
        } else {
            AnalyticsUtil.logException(new RuntimeException("Trying to launch the browser with an empty url"));
        }
    }

    @Override
    public void showUnpaidInvoices() {
        startActivity(UnpaidInvoicesActivity.createIntent(getContext()));
    }

    @Override
    public void inviteFriends() {

        final Intent intent;
        // The sociable variant shows the refer-a-friend page in the web view; otherwise the native
        // invite screen opens. REORDER_TO_FRONT brings an existing instance of the activity
        // forward instead of stacking another.
        if (AssetManager.getInstance().getVariants().isSociable()) {
            intent = WebViewActivity.Companion.buildIntentForUrl(getContext(), getContext().getString(R.string.refer_a_friend_url),
                    getContext().getString(R.string.refer_a_friend_title));
        } else {
            intent = new Intent(getContext(), InviteFriendsVariableActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void showHelp() {
        final Intent helpIntent = OnboardingActivity.createTutorialIntent(getContext());
        helpIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(helpIntent);
    }

    @Override
    public void setSoundsEnabled(boolean enabled) {
        SharedPreferencesUtil.setSoundsEnabled(enabled);
    }

    @Override
    public void logOut() {
        // Logs out only by sending the logout broadcast; nothing is cleared here.
        LogoutReceiver.sendLogoutBroadcast(getContext());
    }

    @Override
    public void editProfile() {
        final Intent intent = EditProfileActivity.newIntent(getContext());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getContext().startActivity(intent);
    }

    @Override
    public void showOpenSourceLicenses() {
        getContext().startActivity(new Intent(getContext(), OpenSourceLicensesActivity.class));
    }

    @Override
    public void markSettingSeen(String identifier) {
        // Called with the row's identifier once a row with unseen items is clicked.
        getRestServiceManager().markSettingSeen(identifier);
    }
}
