/*
 * Models one entry of a settings or navigation list: Gson fills identifier, title, action, url,
 * counts and icon name from JSON, and the layout kind is either set directly or derived from the
 * action by getViewType. A few shared rows are built once in static blocks using localized text
 * from the application context. Rows cross Android parcels with every field written and read in
 * one fixed order, the layout stored as an enum ordinal.
 */
package com.tornerex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.tornerex.R;
import com.tornerex.THApplication;
import com.tornerex.interfaces.SettingsObject;

public class SettingsRow implements Parcelable, SettingsObject {
    @SerializedName("identifier") private String identifier;
    @SerializedName("title")      private String title;
    @SerializedName("action")     private String action;
    @SerializedName("url")        private String url;
    @SerializedName("count")      private int count;
    @SerializedName("unseen")     private int unseen;
    /**
     * The JSON key is resource, stored as icon; iconSelected below has no key and in this class is
     * set only by the six-argument constructor or a parcel.
     */
    @SerializedName("resource")   private String icon;

    private SettingsRow$ViewType viewType;
    private int iconSelected;

    /**
     * Shared static rows; their fields are set in the static blocks below, and any later change to
     * one is seen by every holder of the reference.
     */
    public static final SettingsRow LOG_IN_ROW = new SettingsRow();
    public static final SettingsRow LOG_OUT_ROW = new SettingsRow();
    public static final SettingsRow PROFILE_ROW = new SettingsRow();
    public static final SettingsRow EMPTY_SETTINGS_ROW = new SettingsRow();

    static {
        // Runs when the class is first used, so THApplication.getAppContext must already return a
        // context, since getString is called on it directly.
        Context appContext = THApplication.getAppContext();

        LOG_IN_ROW.title = appContext.getString(R.string.log_in);
        LOG_IN_ROW.viewType = SettingsRow$ViewType.ROW;
        LOG_IN_ROW.action = SettingsRow$Action.LOG_IN;
        LOG_IN_ROW.identifier = SettingsRow$Action.LOG_IN;

        // Only the action is set, so getViewType derives USER_VIEW from profile; title and
        // identifier stay null.
        PROFILE_ROW.action = SettingsRow$Action.PROFILE;

        EMPTY_SETTINGS_ROW.viewType = SettingsRow$ViewType.EMPTY_VIEW;
    }

    public static final SettingsRow SETTINGS_ACTIVITY_ROW = new SettingsRow();
    public static final SettingsRow HELP_ROW = new SettingsRow();

    static {
        // This block must stay after the SETTINGS_ACTIVITY_ROW and HELP_ROW declarations: static
        // initializers run in source order and those fields are null until their own initializers
        // run. LOG_OUT_ROW is declared earlier but configured here.
        Context appContext = THApplication.getAppContext();
        SETTINGS_ACTIVITY_ROW.title = appContext.getString(R.string.settings);
        // These three rows set SMALL_ROW explicitly; without it the settings and help actions
        // match no branch in getViewType and would give EMPTY_VIEW, and log_out would give ROW.
        SETTINGS_ACTIVITY_ROW.viewType = SettingsRow$ViewType.SMALL_ROW;
        SETTINGS_ACTIVITY_ROW.action = SettingsRow$Action.SETTINGS;
        SETTINGS_ACTIVITY_ROW.identifier = SettingsRow$Action.SETTINGS;

        HELP_ROW.title = appContext.getString(R.string.settings_show_help);
        HELP_ROW.viewType = SettingsRow$ViewType.SMALL_ROW;
        HELP_ROW.action = SettingsRow$Action.HELP;
        HELP_ROW.identifier = SettingsRow$Action.HELP;

        LOG_OUT_ROW.title = appContext.getString(R.string.log_out);
        LOG_OUT_ROW.viewType = SettingsRow$ViewType.SMALL_ROW;
        LOG_OUT_ROW.action = SettingsRow$Action.LOG_OUT;
        LOG_OUT_ROW.identifier = SettingsRow$Action.LOG_OUT;
    }

    public SettingsRow() { }

    public SettingsRow(String identifier, String title, String action, String url) {
        // Leaves icon null and iconSelected 0; viewType stays null, so the layout comes from the
        // action.
        this(identifier, title, action, url, null, 0);
    }

    public SettingsRow(String identifier, String title, String action, String url, String icon, int iconSelected) {
        this.identifier = identifier;
        this.title      = title;
        this.action     = action;
        this.url        = url;
        this.icon       = icon;
        this.iconSelected = iconSelected;
    }

    @Override
    public String getIdentifier() { return identifier; }
    @Override
    public String getTitle()      { return title;      }
    @Override
    public String getAction()     { return action;     }
    @Override
    public String getUrl()        { return url;        }

    @Override
    public int getCount()  { return count; }
    @Override
    public int getUnseen() { return unseen; }

    public void clearUnseen() { unseen = 0; }

    public String getIcon()    { return icon;    }

    public int getIconSelected() { return iconSelected; }

    public SettingsRow$ViewType getViewType() {
        // EMPTY_VIEW is the result for any action not listed below, including null, text and
        // settings.
        SettingsRow$ViewType vtype = SettingsRow$ViewType.EMPTY_VIEW;
        // An explicitly set layout always wins over the action; for example SETTINGS_ACTIVITY_ROW
        // gives SMALL_ROW though its action alone would give EMPTY_VIEW.
        if (viewType != null) {
            vtype = viewType;
        } else {
            if  (SettingsRow$Action.URL.equals(action)) {
                vtype = SettingsRow$ViewType.ROW;
            } else if (SettingsRow$Action.LINK.equals(action)) {
                vtype = SettingsRow$ViewType.ROW;
            } else if (SettingsRow$Action.SWITCH.equals(action)) {
                // switch is the only action mapped to CHECKBOX, and profile below the only one
                // mapped to USER_VIEW; every other listed action gives ROW.
                vtype = SettingsRow$ViewType.CHECKBOX;

            } else if (SettingsRow$Action.LOG_IN.equals(action)) {
                vtype = SettingsRow$ViewType.ROW;
            } else if (SettingsRow$Action.LOG_OUT.equals(action)) {
                vtype = SettingsRow$ViewType.ROW;
            } else if (SettingsRow$Action.INVITE.equals(action)) {
                vtype = SettingsRow$ViewType.ROW;
            } else if (SettingsRow$Action.CREDITS.equals(action)) {
                vtype = SettingsRow$ViewType.ROW;
            } else if (SettingsRow$Action.INVOICES.equals(action)) {
                vtype = SettingsRow$ViewType.ROW;
            } else if (SettingsRow$Action.TUTORIAL.equals(action)) {
                vtype = SettingsRow$ViewType.ROW;
            } else if (SettingsRow$Action.GO_TO_AUCTION_LIST.equals(action)) {
                vtype = SettingsRow$ViewType.ROW;
            } else if (SettingsRow$Action.GO_TO_CATALOGS.equals(action)) {
                vtype = SettingsRow$ViewType.ROW;
            } else if (SettingsRow$Action.GO_TO_REMINDERS.equals(action)) {
                vtype = SettingsRow$ViewType.ROW;
            } else if (SettingsRow$Action.GO_TO_AUCTION.equals(action)) {
                vtype = SettingsRow$ViewType.ROW;
            } else if (SettingsRow$Action.PROFILE.equals(action)) {
                vtype = SettingsRow$ViewType.USER_VIEW;
            } else if (SettingsRow$Action.SYSTEM.equals(action)) {
                vtype = SettingsRow$ViewType.ROW;
            } else if (SettingsRow$Action.WALLET.equals(action)) {
                vtype = SettingsRow$ViewType.ROW;

            } else if ("SECTION".equals(identifier)) {
                vtype = SettingsRow$ViewType.SECTION;
            }
        }
        return vtype;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(this.getIdentifier());
        b.append(" :: ");
        b.append(this.getAction());
        b.append(" :: ");
        b.append(this.getTitle());
        b.append(" :: ");
        // getViewType never returns null, so name() always has a value; the url part is added only
        // when non-empty, e.g. LOG_OUT_ROW prints log_out :: log_out :: its title :: SMALL_ROW.
        b.append(this.getViewType().name());
        if (!TextUtils.isEmpty(this.getUrl())) {
            b.append(" :: ");
            b.append(this.getUrl());
        }
        return b.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identifier);
        dest.writeString(this.title);
        dest.writeString(this.action);
        dest.writeString(this.url);
        // A null layout is written as -1 so the reader can restore null and keep action-based
        // derivation; otherwise the ordinal is stored, e.g. CHECKBOX as 3.
        dest.writeInt(this.viewType == null ? -1 : this.viewType.ordinal());
        dest.writeString(this.icon);
        dest.writeInt(this.iconSelected);
        dest.writeInt(this.count);
        dest.writeInt(this.unseen);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a change to one side must be
     * mirrored here.
     */
    SettingsRow(Parcel in) {
        this.identifier = in.readString();
        this.title = in.readString();
        this.action = in.readString();
        this.url = in.readString();
        int tmpViewType = in.readInt();
        // values()[n] maps the ordinal back, which holds only while writer and reader share the
        // same enum order.
        this.viewType = tmpViewType == -1 ? null : SettingsRow$ViewType.values()[tmpViewType];
        this.icon = in.readString();
        this.iconSelected = in.readInt();
        this.count = in.readInt();
        this.unseen = in.readInt();
    }

    public static final Parcelable.Creator<SettingsRow> CREATOR = new SettingsRow$ParcelCreator();

}
