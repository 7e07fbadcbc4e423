/*
 * Describes one entry in a settings menu. A row is built from JSON by Gson, built in code through
 * the four-argument constructor, or taken from the static rows for log in, log out, help, the
 * settings screen and an empty placeholder. Its display type comes from getViewType, which prefers
 * an explicitly set type and otherwise derives one from the action string, then from the
 * identifier. Rows move between components as Parcelables, with fields written and read in one
 * fixed order.
 */
package com.tornerex.models.settings;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.tornerex.R;
import com.tornerex.THApplication;

import java.util.Locale;

public class SettingsRow implements Parcelable, SettingsObject {
    @SerializedName(value = "identifier")
    private String                 identifier;
    @SerializedName(value = "title")
    private String                 title;
    @SerializedName(value = "action")
    private String                 action;
    @SerializedName(value = "url")
    private String                 url;
    /**
     * Filled from the JSON key "resource", not "icon".
     */
    @SerializedName(value = "resource")
    private String                 icon;
    @SerializedName(value = "count")
    private int                    count;
    @SerializedName(value = "unseen")
    private int                    unseen;
    /**
     * Within this class, only the parcel constructor assigns this field.
     */
    private int                    iconSelected;
    /**
     * When null, getViewType derives the type from action instead. Each static row sets it
     * directly.
     */
    private ViewType               viewType;

    public static final   SettingsRow LOG_IN_ROW;
    public static final   SettingsRow LOG_OUT_ROW;
    public static final   SettingsRow EMPTY_SETTINGS_ROW;
    public static final   SettingsRow SETTINGS_ACTIVITY_ROW;
    public static final   SettingsRow HELP_ROW;

    static {
        // Class initialization depends on THApplication.getAppContext() giving a usable Context,
        // because every static row except the empty one takes its title from string resources
        // here.
        final Context context = THApplication.getAppContext();
        LOG_IN_ROW = new SettingsRow();
        LOG_IN_ROW.title = context.getString(R.string.label_settings_login);
        LOG_IN_ROW.viewType = ViewType.ROW;
        LOG_IN_ROW.action = Action.LOG_IN;
        LOG_IN_ROW.identifier = Identifier.LOG_IN;

        // Only the view type is set; identifier, action and title stay null.
        EMPTY_SETTINGS_ROW = new SettingsRow();
        EMPTY_SETTINGS_ROW.viewType = ViewType.EMPTY_VIEW;

        SETTINGS_ACTIVITY_ROW = new SettingsRow();
        SETTINGS_ACTIVITY_ROW.title =  context.getString(R.string.title_settings_button);
        SETTINGS_ACTIVITY_ROW.viewType = ViewType.SMALL_ROW;
        SETTINGS_ACTIVITY_ROW.action = Action.SETTINGS;
        SETTINGS_ACTIVITY_ROW.identifier = Identifier.SETTINGS;

        HELP_ROW = new SettingsRow();
        HELP_ROW.title =  context.getString(R.string.label_settings_help);
        HELP_ROW.viewType = ViewType.SMALL_ROW;
        HELP_ROW.action = Action.HELP;
        HELP_ROW.identifier = Identifier.HELP;

        LOG_OUT_ROW = new SettingsRow();
        // This title is upper-cased with the device's default locale, unlike the other static
        // titles.
        LOG_OUT_ROW.title = context.getString(R.string.label_settings_logout).toUpperCase(Locale.getDefault());
        LOG_OUT_ROW.viewType = ViewType.SMALL_ROW;
        LOG_OUT_ROW.action = Action.LOG_OUT;
        LOG_OUT_ROW.identifier = Identifier.LOG_OUT;
    }

    /**
     * Identifiers of the static rows. Each value equals the Action constant of the same name.
     */
    public class Identifier {
        // identifiers
        public static final String LOG_IN = "log_in";
        public static final String LOG_OUT = "log_out";
        public static final String SETTINGS = "settings";
        public static final String HELP   = "help";
    }
    /**
     * Action strings compared in getViewType. DEBUG, SETTINGS, HELP, GO_TO_LIVE_NOW and
     * GO_TO_BROWSE have no branch there, so a row with one of them and no explicit view type falls
     * through to the identifier check.
     */
    public interface Action {
        // actions
        String CREDITS = "credits";
        String PROFILE = "profile";
        String INVITE  = "invite";
        String INVOICES = "invoices";
        String WALLET  = "wallet";
        String DEBUG   = "debug";
        String SYSTEM  = "system";
        String URL     = "url";
        String LINK     = "link";
        String SWITCH  = "switch";
        String TUTORIAL  = "settings_show_help";

        String GO_TO_LIVE_NOW    = "go_to_livenow";
        String GO_TO_BROWSE      = "go_to_browse";
        String GO_TO_AUCTION_LIST = "go_to_auction_list";
        String GO_TO_CATALOGS     = "go_to_catalogs";
        String GO_TO_REMINDERS    = "go_to_reminders";
        String GO_TO_AUCTION      = "go_to_auction";

        String LOG_IN = "log_in";
        String LOG_OUT = "log_out";
        String SETTINGS = "settings";
        String HELP = "help";
    }

    public enum ViewType {
        SECTION,
        ROW,
        SMALL_ROW,
        CHECKBOX,
        EMPTY_VIEW,
        USER_VIEW
    }

    public SettingsRow() { }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public String getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

    public int getCount() {
        return count;
    }

    public int getUnseen() {
        return unseen;
    }

    /**
     * Only zeroes the in-memory count; a parcel written afterwards carries 0.
     */
    public void clearUnseen() { unseen = 0; }

    public String getIcon() {
        return icon;
    }

    public int getIconSelected() {
        return iconSelected;
    }

    /**
     * An explicit viewType wins. Otherwise the action picks ROW, CHECKBOX for switch or USER_VIEW
     * for profile. Failing that, an identifier of exactly "SECTION" gives SECTION, and anything
     * else gives EMPTY_VIEW. Calling equals on the constant keeps a null action from throwing. For
     * example, a row with action "url" and identifier "SECTION" yields ROW, because action is
     * checked first.
     */
    public ViewType getViewType() {
        ViewType viewType = ViewType.EMPTY_VIEW;
        if (this.viewType != null) {
            viewType = this.viewType;
        } else if (Action.URL.equals(action)) {
            viewType = ViewType.ROW;
        } else if (Action.LINK.equals(action)) {
            viewType = ViewType.ROW;
        } else if (Action.SWITCH.equals(action)) {
            viewType = ViewType.CHECKBOX;
        } else if (Action.LOG_IN.equals(action)) {
            viewType = ViewType.ROW;
        } else if (Action.LOG_OUT.equals(action)) {
            viewType = ViewType.ROW;
        } else if (Action.INVITE.equals(action)) {
            viewType = ViewType.ROW;
        } else if (Action.CREDITS.equals(action)) {
            viewType = ViewType.ROW;
        } else if (Action.INVOICES.equals(action)) {
            viewType = ViewType.ROW;
        } else if (Action.TUTORIAL.equals(action)) {
            viewType = ViewType.ROW;
        } else if (Action.GO_TO_AUCTION_LIST.equals(action)) {
            viewType = ViewType.ROW;
        } else if (Action.GO_TO_CATALOGS.equals(action)) {
            viewType = ViewType.ROW;
        } else if (Action.GO_TO_REMINDERS.equals(action)) {
            viewType = ViewType.ROW;
        } else if (Action.GO_TO_AUCTION.equals(action)) {
            viewType = ViewType.ROW;
        } else if (Action.PROFILE.equals(action)) {
            viewType = ViewType.USER_VIEW;
        } else if (Action.SYSTEM.equals(action)) {
            viewType = ViewType.ROW;
        } else if (Action.WALLET.equals(action)) {
            viewType = ViewType.ROW;
        } else if ("SECTION".equals(identifier)) {
            viewType = ViewType.SECTION;
        }
        return viewType;
    }

    /**
     * Joins identifier, action, title and view type name with " :: ", adding the url only when it
     * is non-empty. LOG_IN_ROW gives "log_in :: log_in :: <its title> :: ROW".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getIdentifier()).append(" :: ").append(getAction()).append(" :: ").append(getTitle()).append(" :: ").append(getViewType().name());
        if (!TextUtils.isEmpty(getUrl())) {
            builder.append(" :: ").append(getUrl());
        }
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the parcel constructor exactly. viewType is written as its
        // ordinal, or as -1 for null, so the reader can restore null and getViewType can still
        // derive the type.
        dest.writeString(identifier);
        dest.writeString(title);
        dest.writeString(action);
        dest.writeString(url);
        dest.writeInt(viewType == null ? -1 : viewType.ordinal());
        dest.writeString(icon);
        dest.writeInt(iconSelected);
        dest.writeInt(count);
        dest.writeInt(unseen);
    }

    private SettingsRow(Parcel in) {
        identifier = in.readString();
        title = in.readString();
        action = in.readString();
        url = in.readString();
        int tmpViewType = in.readInt();
        // Maps the ordinal back through ViewType.values(), so the enum's constant order must be
        // the same when writing and reading.
        viewType = tmpViewType == -1 ? null : ViewType.values()[tmpViewType];
        icon = in.readString();
        iconSelected = in.readInt();
        count = in.readInt();
        unseen = in.readInt();
    }

    public static final Creator<SettingsRow> CREATOR = new Creator<SettingsRow>() {

        @Override
        public SettingsRow createFromParcel(Parcel source) {
            return new SettingsRow(source);
        }

        @Override
        public SettingsRow[] newArray(int size) {
            return new SettingsRow[size];
        }
    };

    /**
     * A row built by the app (the older More menu's version row).
     */
    public SettingsRow(String identifier, String title, String action, String url) {
        // viewType stays null, so getViewType derives the type from action. count, unseen and
        // iconSelected stay 0.
        this.identifier = identifier;
        this.title = title;
        this.action = action;
        this.url = url;
    }
}
