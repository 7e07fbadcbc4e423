/*
 * Holds one row view of the settings list: it finds the title and the optional switch, count, icon
 * and unseen views, hides the optional ones, and lets the adapter reveal them through setters. The
 * adapter calls hideOptionalViews, bind and then the setters on every bind, so a recycled view
 * carries nothing over from its previous row. A click dispatches the bound row's action string to
 * the MoreActionExecutor, and toggling the switch forwards to it by the row's identifier.
 */
package com.tornerex.fragments;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.models.settings.SettingsObject;
import com.tornerex.utils.AnalyticsUtil;

public class MoreFragment$SettingsSectionAdapater$ViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView titleView;
    /**
     * The switch, count, icon and unseen views may be null when the inflated layout lacks them;
     * only the constructor and hideOptionalViews check for null.
     */
    private Switch switchView;
    private TextView countView;
    private ImageView iconView;
    private TextView unseenView;
    /**
     * Set by bind; onClick and onCheckedChanged read both, so bind must run before the row can be
     * clicked or toggled.
     */
    private MoreActionExecutor actionExecutor;
    private SettingsObject settingsObject;
    final MoreFragment$SettingsSectionAdapater adapter;

    /**
     * Registers this holder as the click listener for the whole row view and, if present, as the
     * switch's check listener.
     */
    public MoreFragment$SettingsSectionAdapater$ViewHolder(final MoreFragment$SettingsSectionAdapater adapter, final View view) {
        super(view);
        this.adapter = adapter;
        view.setOnClickListener(this);
        this.titleView = (TextView)view.findViewById(R.id.more_title_key);
        this.switchView = (Switch)view.findViewById(R.id.more_notifications_switch);
        if(this.switchView != null) {
            this.switchView.setOnCheckedChangeListener(this);
            // Optional views start hidden and are only shown by the setters below.
            this.switchView.setVisibility(View.GONE);
        }

        this.countView = (TextView)view.findViewById(R.id.more_count);
        if(this.countView != null) {
            this.countView.setVisibility(View.GONE);
        }

        this.iconView = (ImageView)view.findViewById(R.id.more_icon);
        if(this.iconView != null) {
            this.iconView.setVisibility(View.GONE);
        }

        this.unseenView = (TextView)view.findViewById(R.id.more_unseen);
        if(this.unseenView != null) {
            this.unseenView.setVisibility(View.GONE);
        }

    }

    /**
     * Stores only what the click and switch callbacks need; the visible views are filled
     * separately by the setters.
     */
    public void bind(final MoreActionExecutor actionExecutor, final SettingsObject settingsObject) {
        this.actionExecutor = actionExecutor;
        this.settingsObject = settingsObject;
    }

    public void setTitle(final String title) {
        this.titleView.setText(title);
    }

    public void setSwitchChecked(final boolean isChecked) {
        // This setter assumes the layout has a switch.
        this.switchView.setVisibility(View.VISIBLE);
        this.switchView.setChecked(isChecked);
    }

    /**
     * The adapter calls this only for counts above zero, so a zero count keeps the view hidden.
     */
    public void setCount(final int count) {
        this.countView.setVisibility(View.VISIBLE);
        this.countView.setText(String.valueOf(count));
    }

    public void setUnseenCount(final int unseenCount) {
        this.unseenView.setVisibility(View.VISIBLE);
        this.unseenView.setText(String.valueOf(unseenCount));
    }

    public void showIcon() {
        this.iconView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns a recycled holder to the state the constructor leaves it in, so badges or a switch
     * from a previously bound row don't linger.
     */
    public void hideOptionalViews() {
        if(this.switchView != null) {
            this.switchView.setVisibility(View.GONE);
        }

        if(this.countView != null) {
            this.countView.setVisibility(View.GONE);
        }

        if(this.iconView != null) {
            this.iconView.setVisibility(View.GONE);
        }

        if(this.unseenView != null) {
            this.unseenView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(final View view) {
        // A null or empty action only logs, as does an unknown action; in both cases the unseen
        // handling below still runs.
        if(!TextUtils.isEmpty(this.settingsObject.getAction())) {
            switch(this.settingsObject.getAction())
            {
            // "url" opens inside the app's web view with the row title, while "link" hands the URL
            // to an external browser.
            case "url":
                this.actionExecutor.openInWebView(this.settingsObject.getUrl(), this.settingsObject.getTitle());
                break;
            case "link":
                this.actionExecutor.openInBrowser(this.settingsObject.getUrl());
                break;
            case "invoices":
                this.actionExecutor.showUnpaidInvoices();
                break;
            case "invite":
                this.actionExecutor.inviteFriends();
                break;
            case "settings_show_help":
                this.actionExecutor.showHelp();
                break;
            case "log_out":
                this.actionExecutor.logOut();
                break;
            case "profile":
                this.actionExecutor.editProfile();
                break;
            case "open_source_license":
                this.actionExecutor.showOpenSourceLicenses();
                break;
            default:
                AnalyticsUtil.log("Unknown action: " + this.settingsObject.getAction());
            }
        } else {
            AnalyticsUtil.log("Setting is missing an action");
        }

        // Reports the row as seen and hides the badge at once, without waiting for a refreshed
        // settings list.
        if(this.settingsObject.getUnseen() > 0) {
            this.actionExecutor.markSettingSeen(this.settingsObject.getIdentifier());
            this.unseenView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
        // Only the "sounds" identifier reacts to the toggle; every other identifier ignores it.
        switch(this.settingsObject.getIdentifier()) {
            case "sounds":
                this.actionExecutor.setSoundsEnabled(isChecked);
            default:
        }
    }
}
