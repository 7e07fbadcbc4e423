/*
 * Hosts the catalog lots grid for the catalog id carried in the launching intent, and wires a
 * toolbar search view that is shown only when the device language is English. onCreate reads the
 * id, inflates the layout and adds the grid fragment only on a fresh start, since after
 * re-creation the fragment manager restores the existing one. Search submissions and suggestion
 * clicks both go to onSearchSubmitted, and onPrepareOptionsMenu applies the language check again
 * each time the menu is prepared.
 */
package com.tornerex.features.catalogs;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.tornerex.R;
import com.tornerex.base.UpButtonAsBackActivity;

import java.util.Locale;

/**
 * The Catalog Activity hosts the catalog grid fragment
 * and sets up the back button/action bar
 */
public class CatalogActivity extends UpButtonAsBackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra key is the grid fragment's own argument name, so createIntent and the fragment
        // agree on one key.
        String catalogId = getIntent().getExtras().getString(LotsCatalogGridFragment.argCatalogId);
        setContentView(R.layout.activity_catalog);
        setupToolbar();
        // Adding the fragment again after a restore would put a second grid over the restored one.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment persistedGridFrag = LotsCatalogGridFragment.newInstance(catalogId);
            ft.add(R.id.fragment_catalog_container, persistedGridFrag);
            ft.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean returnVal = super.onCreateOptionsMenu(menu);
        Locale current = Locale.getDefault();
        // Only the language code is compared, so any English locale, for example en_US or en_GB,
        // counts as English.
        boolean isEnglish = current.getLanguage().equals(Locale.ENGLISH.getLanguage());

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem search = menu.findItem(R.id.action_search);

        if (isEnglish) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(search);
            // Binds the search view to this activity's searchable configuration, so queries go
            // through the system search framework.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    onSearchSubmitted();
                    // Returning false lets the search view carry on with its default handling of
                    // the query.
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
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
                    onSearchSubmitted();
                    return false;
                }
            });
        } else {
            // For other languages the action view is never configured, so the item is just hidden.
            search.setVisible(false);
        }

        return returnVal;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Locale current = Locale.getDefault();
        boolean isEnglish = current.getLanguage().equals(Locale.ENGLISH.getLanguage());
        MenuItem search = menu.findItem(R.id.action_search);

        // findItem returns null when the menu has no search item, so the visibility is set only
        // when the item is present.
        if (search != null) {
            search.setVisible(isEnglish);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The older home's catalog tap: the grid opens on the catalog id (this screen reads no other
     * of the older caller's values).
     */
    public static Intent createIntent(Context context, String catalogId, String catalogKey, String catalogTitle,
                                      String catalogFilter, Integer filterIndex, String auctionName) {
        Intent intent = new Intent(context, CatalogActivity.class);
        intent.putExtra(LotsCatalogGridFragment.argCatalogId, catalogId);
        return intent;
    }
}
