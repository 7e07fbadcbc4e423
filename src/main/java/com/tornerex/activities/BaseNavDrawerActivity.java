package com.tornerex.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.tornerex.R;
import com.tornerex.controls.NavigationBarController;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.LoggedInUtils;

/**
 * The older screens' base between BaseActivity and their activities: a subclass says whether it
 * has the up button and the toolbar menu. The older layouts have no drawer, so isNavDrawerEnabled
 * only answers subclasses.
 */
public abstract class BaseNavDrawerActivity extends BaseActivity {

    private String searchScope;
    private NavigationBarController navigationBar;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isUpButtonEnabled());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return isToolbarMenuEnabled() && super.onCreateOptionsMenu(menu);
    }

    protected boolean isNavDrawerEnabled() {
        return true;
    }

    protected boolean isToolbarMenuEnabled() {
        return true;
    }

    protected boolean isUpButtonEnabled() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (navigationBar != null) {
            navigationBar.show();
        }
    }

    @Override
    protected void onPause() {
        if (navigationBar != null) {
            navigationBar.hideAndCancel();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (navigationBar != null) {
            navigationBar.release();
            navigationBar = null;
        }
        super.onDestroy();
    }

    public void showHomeAsUp(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }

    /**
     * The floating menu (R.id.fab_menu, where the layout has one) shows for a signed-in user only.
     */
    public void setFabMenuVisible(boolean visible) {
        View fabMenu = findViewById(R.id.fab_menu);
        if (fabMenu != null) {
            fabMenu.setVisibility(visible && LoggedInUtils.isLoggedIn() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * What a search from the toolbar looks in ("catalog", "reminders"; null: the auctions).
     */
    public void setSearchScope(String scope) {
        searchScope = scope;
    }

    /**
     * A query submitted from the toolbar's search view (the view itself starts the search
     * screen): logged with its scope.
     */
    protected void onSearchSubmitted() {
        AnalyticsUtil.log("Search submitted, scope " + searchScope);
    }

    protected void submitSearch() {
        onSearchSubmitted();
    }

    /**
     * The banner popup over the bottom tabs: shown on resume, hidden on pause, released with the
     * activity.
     */
    public void setNavigationBar(NavigationBarController navigationBar) {
        this.navigationBar = navigationBar;
    }
}
