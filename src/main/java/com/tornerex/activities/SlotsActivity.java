/*
 * Shows the slots screen with the shared navigation bar and a search action in the toolbar. The
 * navigation bar controller is initialized in onCreate with "auctionList" and attached in
 * onPostCreate, after the superclass has finished creating the screen. The search view is set up
 * from this activity's searchable configuration. Submitting text or tapping a suggestion both call
 * submitSearch, and each handler returns false so the SearchView still does its default handling.
 * Each time the menu is prepared, the search item is made visible.
 */
package com.tornerex.activities;

import android.app.SearchManager;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.controls.NavigationBarController;

public class SlotsActivity extends PubNubBoundActivity {

    private NavigationBarController navigationBar = new NavigationBarController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slots);
        // Injection runs after setContentView so that the views it binds already exist in the
        // layout.
        ButterKnife.inject(this);

        navigationBar.initialize(this, "auctionList");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setNavigationBar(navigationBar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Relies on the menu built by the superclass containing R.id.action_search with a
        // SearchView action view; the code below has no null check.
        boolean result = super.onCreateOptionsMenu(menu);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                submitSearch();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing here; returning false leaves suggestion handling to the
                // SearchView.
                return false;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                submitSearch();
                return false;
            }
        });

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search);
        // The item may be missing from some menus, so it is shown only when found.
        if (item != null) {
            item.setVisible(true);
        }


        return super.onPrepareOptionsMenu(menu);
    }

}
