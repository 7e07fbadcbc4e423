/*
 * Builds the navigation drawer's menu from a list of settings sections, and turns a tapped menu
 * item back into the action its row names. One shared instance keeps a map from generated menu
 * item ids to rows. populateMenu rebuilds that map on every call, so getRowForItem and
 * handleRowAction only resolve items from the latest build. The header banner shows section 0's
 * text for a logged-in user, or a registration prompt that opens RegistrationActivity when tapped.
 */
package com.tornerex.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import com.google.android.material.navigation.NavigationView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.exceptions.navdrawer.NavDrawerIconException;
import com.tornerex.exceptions.navdrawer.NavDrawerNullException;
import com.tornerex.features.catalogs.search.SettingsActivity;
import com.tornerex.features.home.NavigationActivity;
import com.tornerex.features.payflow.UnpaidInvoicesActivity;
import com.tornerex.features.registration.RegistrationActivity;
import com.tornerex.features.settings.DebugActivity;
import com.tornerex.features.share.InviteFriendsVariableActivity;
import com.tornerex.features.user.EditProfileActivity;
import com.tornerex.features.webview.WebViewActivity;
import com.tornerex.models.settings.SettingsRow;
import com.tornerex.models.settings.SettingsSection;
import com.tornerex.receivers.LogoutReceiver;

import java.lang.reflect.Field;
import java.util.List;

import timber.log.Timber;

public class NavigationDrawerUtils {

    private static NavigationDrawerUtils instance;
    /**
     * Filled by populateMenu and read by getRowForItem. Keys are the i * 100 + j ids given to menu
     * items, so the item for section 2, row 3 is stored under 203.
     */
    public SparseArray<SettingsRow> settingsRowsByItemId = new SparseArray<>();

    private NavigationDrawerUtils() {
        getNavDrawerIcons();
    }

    /**
     * Creates the instance lazily on the first call and returns the same one afterwards, so every
     * caller shares one row map.
     */
    public static NavigationDrawerUtils getInstance() {
        if (instance == null) {
            instance = new NavigationDrawerUtils();
        }
        return instance;
    }

    /**
     * Adds one submenu per section and one item per row, using the section index as the group and
     * the row index as the order. When the user is logged in, section 0 becomes no menu items and
     * only fills the banner.
     */
    public void populateMenu(List<SettingsSection> sections, NavigationView navigationView, Context context, TextView emailVerificationBanner) {
        Menu menu = navigationView.getMenu();

        boolean isLoggedIn = UserManager.INSTANCE.isLoggedIn();

        MenuItem menuItem;
        SubMenu section;
        // The menu and the map are cleared together, so ids from an earlier build no longer
        // resolve to rows.
        menu.clear();
        settingsRowsByItemId.clear();

        for (int i = 0; i < sections.size(); i++) {
            SettingsSection settingsSection = sections.get(i);

            //handle special case for top row
            if (i == 0 && isLoggedIn) {
                //set up the top banner
                if (emailVerificationBanner != null) {
                    // Removes any registration click handler set on this banner view by a
                    // logged-out build.
                    emailVerificationBanner.setOnClickListener(null);
                    // The template is filled with section 0's title and the current user's name.
                    emailVerificationBanner.setText(context.getString(R.string.unverified_email_message_template, settingsSection.getTitle(), UserManager.getCurrentUser().getName()));
                }
            } else {
                List<SettingsRow> rows = settingsSection.getRows();
                section = menu.addSubMenu(settingsSection.getTitle());

                for (int j = 0; j < rows.size(); j++) {
                    String itemName = rows.get(j).getTitle();
                    if (section != null) {
                        // Ids stay distinct only while each section has fewer than 100 rows. At
                        // 100 rows, section 0 row 100 and section 1 row 0 would both get id 100.
                        menuItem = section.add(i, i * 100 + j, j, itemName);
                        settingsRowsByItemId.put(menuItem.getItemId(), rows.get(j));
                        if (menuItem != null) {
                            setMenuIcon(context, rows.get(j).getIcon(), menuItem);
                        } else {
                            AnalyticsUtil.logException(NavDrawerNullException.withNullObject("menuItem"));
                        }
                    } else {
                        AnalyticsUtil.logException(NavDrawerNullException.withNullObject("section"));
                    }
                }
            }
        }

        //if the user is not logged in, the special top view should be setup to allow them to register
        if (!isLoggedIn && emailVerificationBanner != null) {
            // Runs after the loop, so a logged-out user sees every section as menu items, section
            // 0 included, and the banner invites registration.
            emailVerificationBanner.setText(R.string.tornerex_registration_title);
            emailVerificationBanner.setOnClickListener(NavigationDrawerUtils::startRegistration);
        }
    }

    private static void startRegistration(View view) {
        view.getContext().startActivity(RegistrationActivity.Companion.createIntent(view.getContext(),null));
    }

    /**
     * Finds the drawable id by reflection, reading the R.drawable field named iconName, such as
     * "nav_drawer_faq". resourceId stays 0 when the name is null, empty or not a field, and then
     * no icon is set.
     */
    private void setMenuIcon(Context context, String iconName, MenuItem menuItem) {
        int resourceId = 0;
        try {
            if (iconName != null && !iconName.equals("")) {
                Field field = R.drawable.class.getField(iconName);
                resourceId = field.getInt(null);

            }
        } catch (NoSuchFieldException e) {
            //if the icon was not able to be initialized, report it
            AnalyticsUtil.logException(NavDrawerIconException.withIcon(e.getMessage(), iconName));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        Drawable icon = null;
        // Context.getDrawable(int) needs API 21, so older devices load no icon here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && resourceId > 0) {
            icon = context.getDrawable(resourceId);
        }

        if (icon != null) {
            menuItem.setIcon(icon);
        }
    }

    /**
     * Returns the row populateMenu stored for this item's id, or null for any item it did not add.
     */
    public SettingsRow getRowForItem(MenuItem menuItem) {
        return settingsRowsByItemId.get(menuItem.getItemId()) != null ? settingsRowsByItemId.get(menuItem.getItemId()) : null;
    }

    /**
     * Dispatches on the row's action string. "link" and "url" both open the row's url, titled with
     * the row's title, and any action not listed does nothing. getAction must not return null,
     * because a switch on a null String throws NullPointerException.
     */
    public void handleRowAction(SettingsRow row, Context context) {

        switch (row.getAction()) {
            case "invoices":
                context.startActivity(UnpaidInvoicesActivity.createIntent(context));
                break;

            case "profile":
                startEditProfile(context);
                break;

            case "settings":
                context.startActivity(new Intent(context, SettingsActivity.class));
                break;

            case "settings_show_help":
                // The help page url comes from a string resource, not from the row.
                context.startActivity(WebViewActivity.Companion.buildIntentForUrl(context, context.getString(R.string.url_settings_show_help)));
                break;

            case "link":
                startWebView(context, row);
                break;

            case "invite":
                startInviteFriends(context);
                break;

            case "log_out":
                logout(context);
                break;

            case "url":
                startWebView(context, row);
                break;

            case "debug":
                context.startActivity(new Intent(context, DebugActivity.class));
                break;

            case "go_to_browse":
                startCatalogs(context);
                break;

            case "go_to_livenow":
                startAuctionList(context);
                break;

            case "go_to_reminders":
                startReminderList(context);
                break;

        }
    }

    /**
     * The browse, live-now and reminders actions all start the same NavigationActivity intent.
     * These helpers differ only in the line they log.
     */
    private void startAuctionList(Context context) {
        Timber.d("startAuctionListActivity");
        context.startActivity(NavigationActivity.Companion.newIntent(context));
    }

    private static void startCatalogs(Context context) {
        Timber.d("startCatalogsActivity");
        context.startActivity(NavigationActivity.Companion.newIntent(context));
    }

    private static void startReminderList(Context context) {
        Timber.d("startReminderListActivity");
        context.startActivity(NavigationActivity.Companion.newIntent(context));
    }

    private static void startEditProfile(Context context) {
        // The intent is built from the application context but started through the caller's
        // context. REORDER_TO_FRONT brings an existing EditProfileActivity forward instead of
        // stacking a new one.
        Intent intent = EditProfileActivity.newIntent(context.getApplicationContext());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    private void startWebView(Context context, SettingsRow row) {
        context.startActivity(WebViewActivity.Companion.buildIntentForUrl(context, row.getUrl(), row.getTitle()));
    }

    private void startInviteFriends(Context context) {
        Intent intent = new Intent(context, InviteFriendsVariableActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    private void logout(Context context) {
        Intent logoutIntent = new Intent(LogoutReceiver.ACTION_LOGOUT);
        // The broadcast goes through LocalBroadcastManager, so only receivers registered with it
        // in this app process for ACTION_LOGOUT receive it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(logoutIntent);
    }

    /**
     * Returns a new array of 17 drawable ids on each call.
     */
    public int[] getNavDrawerIcons() {
        int[] icons = {
                R.drawable.nav_drawer_account_info,
                R.drawable.nav_drawer_customer_support,
                R.drawable.nav_drawer_feedback,
                R.drawable.nav_drawer_inbox,
                R.drawable.nav_drawer_my_orders,
                R.drawable.nav_drawer_sell_an_item,
                R.drawable.nav_drawer_sell_in_volume,
                R.drawable.nav_drawer_settings,
                R.drawable.nav_drawer_share_and_earn,
                R.drawable.nav_drawer_tutorial,
                R.drawable.nav_drawer_wallet,
                R.drawable.ic_nav_drawer_reminders,
                R.drawable.ic_nav_drawer_browse,
                R.drawable.ic_nav_drawer_home,
                R.drawable.nav_drawer_unpaid_invoices,
                R.drawable.nav_drawer_rate_items,
                R.drawable.nav_drawer_faq
        };
        return icons;
    }
}
