/*
 * Adds a navigation drawer to BaseActivity whose menu comes from server-fetched settings sections.
 * On resume, the sections are fetched whenever none are held, and the result arrives through the
 * onSettingSectionsFetched event, which fills the menu and recomputes the drawer lock. The
 * sections are cleared when the login state changes or a User event arrives, so the next resume
 * refetches them. The lifecycle overrides at the end wrap the base calls with Activity hooks,
 * keyed on $_getClassId. Each drawer step checks drawerLayout, so layouts without a drawer skip
 * them.
 */
package com.tornerex.features.home;

import android.content.res.Configuration;
import android.os.Bundle;
import com.google.android.material.navigation.NavigationView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.base.BaseActivity;
import com.tornerex.features.payflow.InvoiceCache;
import com.tornerex.features.slots.event.OnCloseHatWelcome;
import com.tornerex.models.settings.SettingSectionsContainer;
import com.tornerex.models.settings.SettingsRow;
import com.tornerex.models.settings.SettingsSection;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.domain.model.user.User;
import com.tornerex.utils.NavigationDrawerUtils;

import io.embrace.android.embracesdk.swazzle.callback.android.app.Activity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class BaseNavDrawerActivity extends BaseActivity {
    /**
     * Null when the layout has no drawer; the drawer code checks this before using it.
     */
    protected DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Kept up to date by the toggle's open and close callbacks, and read by onBackPressed.
     */
    private boolean drawerOpen;
    private NavigationView navigationView;
    private Toolbar toolbar;
    /**
     * Null means the sections must be fetched. They are set by onSettingSectionsFetched and
     * cleared on a login change or a User event.
     */
    private List<SettingsSection> settingSections;
    private NavigationDrawerUtils navDrawerUtils;
    /**
     * The login state seen at the previous resume, used to detect a login or logout in between.
     */
    private boolean lastLoggedIn;

    /**
     * With the default hasNavDrawer() of true, initNavigationDrawer takes its up-navigation
     * branch.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.navigationView = (NavigationView) findViewById(R.id.nav_view);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initNavigationDrawer(hasNavDrawer());
    }

    protected boolean hasNavDrawer() {
        return true;
    }

    /**
     * Called from onResume on both of its paths, and it calls super.onResume itself, so the base
     * resume runs here.
     */
    private void refreshOnResume() {
        super.onResume();
        if (this.lastLoggedIn != UserManager.INSTANCE.isLoggedIn()) {
            this.settingSections = null;
            this.lastLoggedIn = UserManager.INSTANCE.isLoggedIn();
        }
        // The drawer's sections are fetched while it has none.
        if (this.drawerLayout != null && this.settingSections == null) {
            new RestServiceManager(this).fetchSettingSections();
        }
        // Both calls can run in the same resume: loadUser when no user id is stored, and
        // refreshUser every time a user is required.
        if (isUserRequired() && TextUtils.isEmpty(UserManager.getUserId())) {
            loadUser();
        }
        if (isUserRequired()) {
            refreshUser();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nav_drawer, menu);
        if (isUserRequired()) {
            addUserMenuItems(menu);
        }
        // The count-down item starts hidden; onPrepareOptionsMenu shows it once there are unpaid
        // invoices.
        MenuItem cancellablePurchaseCountDown = menu.findItem(R.id.action_cancellable_purchase_count_down);
        if (cancellablePurchaseCountDown != null) {
            cancellablePurchaseCountDown.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean hasUnpaidInvoices = hasUnpaidInvoices();
        Timber.d("UnpaidInvoicesCount is %d", Integer.valueOf(getUnpaidInvoicesCount()));
        MenuItem cancellablePurchaseCountDown = menu.findItem(R.id.action_cancellable_purchase_count_down);
        if (cancellablePurchaseCountDown != null) {
            cancellablePurchaseCountDown.setVisible(hasUnpaidInvoices);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * True only when invoices may be shown and the invoice cache holds at least one entry.
     */
    @Override
    protected boolean hasUnpaidInvoices() {
        return canShowInvoices() && InvoiceCache.getInstance().size() > 0;
    }

    /**
     * The base handler always runs first. Home counts as handled even when there is no toggle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);
        return (this.drawerToggle != null && this.drawerToggle.onOptionsItemSelected(item)) || item.getItemId() == android.R.id.home || handled;
    }

    /**
     * Back closes an open drawer instead of leaving the screen. Without a drawer layout, it always
     * falls through to the default.
     */
    @Override
    public void onBackPressed() {
        if (!this.drawerOpen || this.drawerLayout == null) {
            super.onBackPressed();
        } else {
            this.drawerLayout.closeDrawers();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.drawerToggle != null) {
            this.drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Only clears the sections. With none held, updateDrawerLockMode locks the drawer until a
     * later resume fetches them again.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User user) {
        if (user != null) {
            this.settingSections = null;
            updateDrawerLockMode();
        }
    }

    /**
     * navDrawerUtils is set only in initNavigationDrawer after its drawerLayout null check, which
     * matches the guard here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingSectionsFetched(SettingSectionsContainer settingSectionsContainer) {
        this.settingSections = settingSectionsContainer.getSettingSections();
        if (this.drawerLayout != null) {
            this.navDrawerUtils.populateMenu(this.settingSections, this.navigationView, this, (TextView) this.navigationView.findViewById(R.id.greetings_text));
            updateDrawerLockMode();
        }
    }

    /**
     * Unlocks only when at least one section is held; a null or empty list locks the drawer.
     */
    protected void updateDrawerLockMode() {
        if (this.settingSections != null && this.settingSections.size() > 0) {
            getDrawerLockController().unlock();
        } else {
            getDrawerLockController().lock();
        }
    }

    /**
     * For example, with hasUpNavigation true, the toggle shows the theme's up arrow, and the
     * drawer is locked closed directly on the DrawerLayout after the earlier updateDrawerLockMode
     * call. The method then returns before the item listener is set. Only the false branch unlocks
     * the drawer and handles drawer item taps.
     */
    public void initNavigationDrawer(boolean hasUpNavigation) {
        if (this.drawerLayout == null) {
            return;
        }
        Timber.d("initializeNavigationDrawer");
        this.navDrawerUtils = NavigationDrawerUtils.getInstance();
        updateDrawerLockMode();
        // Tracks the open state for onBackPressed, and posts OnCloseHatWelcome each time the
        // drawer opens.
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawerOpen = false;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerOpen = true;
                EventBus.getDefault().post(new OnCloseHatWelcome());
            }
        };
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.drawerToggle.syncState();
        this.drawerLayout.setScrimColor(getResources().getColor(R.color.drawer_scrim));
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        if (hasUpNavigation) {
            this.drawerToggle.setDrawerIndicatorEnabled(false);
            this.drawerToggle.setHomeAsUpIndicator(getDrawerToggleDelegate().getThemeUpIndicator());
            getSupportActionBar().setHomeButtonEnabled(true);
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            return;
        }
        this.drawerToggle.setDrawerIndicatorEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        this.navigationView.setNavigationItemSelectedListener(this::onNavigationItemSelected);
    }

    /**
     * Items with no matching row only close the drawer. Returning true marks the item as selected.
     */
    private boolean onNavigationItemSelected(MenuItem menuItem) {
        SettingsRow settingsRow = this.navDrawerUtils.getRowForItem(menuItem);
        if (settingsRow != null) {
            this.navDrawerUtils.handleRowAction(settingsRow, this);
        }
        this.drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Needs the toggle created by initNavigationDrawer, which is skipped when there is no drawer
     * layout.
     */
    protected boolean hasDrawerIndicator() {
        return this.drawerToggle.isDrawerIndicatorEnabled();
    }

    /**
     * The lifecycle overrides below run the Activity hooks only when $_getClassId returns this
     * value. A subclass that overrides $_getClassId gets only the base calls.
     */
    static long classId = 4250482614L;

    public long $_getClassId() {
        return classId;
    }

    /**
     * The pre-hook runs before the base onCreate, and onStart follows the same order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if ($_getClassId() != classId) {
            super.onCreate(savedInstanceState);
            return;
        }
        Activity._preOnCreate(this,savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * The post-hook runs after the base onDestroy, as in onStop and onResume.
     */
    @Override
    public void onDestroy() {
        if ($_getClassId() != classId) {
            super.onDestroy();
            return;
        }
        super.onDestroy();
        Activity._postOnDestroy(this);
    }

    /**
     * Both branches go through refreshOnResume, which already calls super.onResume.
     */
    @Override
    public void onResume() {
        if ($_getClassId() != classId) {
            refreshOnResume();
            return;
        }
        refreshOnResume();
        Activity._postOnResume(this);
    }

    @Override
    public void onStart() {
        if ($_getClassId() != classId) {
            super.onStart();
            return;
        }
        Activity._preOnStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        if ($_getClassId() != classId) {
            super.onStop();
            return;
        }
        super.onStop();
        Activity._postOnStop(this);
    }
}
