/*
 * Shows lots for a search. Each incoming intent takes one of two paths: a typed query goes through
 * the shared SearchParameterManager, and a refine request is built from its filter extras. Either
 * way a fresh CatalogSearchResultsGridFragment is mounted afterwards. The grid gets lots in two
 * ways: processNewLots forwards a SearchResultV2 event to the current fragment, and the fragment
 * reads the result stored on SearchParameterManager when it resumes. The toolbar search box is
 * offered only when the device language is English.
 */
package com.tornerex.features.catalogs.search;

import android.app.SearchManager;
import android.content.Intent;
import androidx.databinding.DataBindingUtil;
import android.os.Bundle;
import androidx.appcompat.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.tornerex.R;
import com.tornerex.databinding.ActivityCatalogSearchResultsBinding;
import com.tornerex.features.catalogs.search.event.KillSearchEvent;
import com.tornerex.features.home.BaseNavDrawerActivity;
import com.tornerex.models.search.Filter;
import com.tornerex.models.search.SearchResultV2;

import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Results screen for a search. The query arrives as an ACTION_SEARCH intent (or a refined search
 * as RefineActivity's extras), the request goes to the API client, and the results come back as a
 * SearchResultV2 event.
 */
public class CatalogSearchResultsActivity extends BaseNavDrawerActivity {
    private ActivityCatalogSearchResultsBinding binding;
    /**
     * The fragment most recently created by updateGridFragment. processNewLots and
     * onSaveInstanceState act on this one, and it is replaced on every intent.
     */
    private CatalogSearchResultsGridFragment gridFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_catalog_search_results);
        // Sends the launching intent through the same handling as later ones, so a first launch
        // and a relaunch search the same way.
        onNewIntent(getIntent());
    }

    /**
     * Runs for the launching intent and for later ones. An intent that is neither a search nor a
     * filter request still gets a new, empty grid fragment.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            // Stays empty when the extras hold neither key. addParameter then logs the empty value
            // and leaves any earlier query parameter in place instead of storing the empty string.
            String query = "";

            // USER_QUERY wins when both keys are present. The "query" key is the one
            // SearchManager.QUERY names, which SearchActivity.launchSearch sets.
            if (!(bundle.containsKey(SearchManager.USER_QUERY) || bundle.containsKey("query"))) {
                // no query given, search with an empty one
            } else if (bundle.containsKey(SearchManager.USER_QUERY)) {
                // USER_QUERY is read as a CharSequence and turned into a String.
                query = bundle.getCharSequence(SearchManager.USER_QUERY).toString();
            } else if (bundle.containsKey("query")) {
                query = bundle.getString("query");
            }

            // The query joins whatever catalog or category parameters are already held.
            // getParametersAndResetResult hands searchLots a copy and nulls the stored result.
            SearchParameterManager.getInstance().addParameter("query", query);
            serviceManager.searchLots(SearchParameterManager.getInstance().getParametersAndResetResult());

            // Lets a subscribed SearchActivity finish itself through its killSearchActivity
            // handler.
            EventBus.getDefault().post(new KillSearchEvent());
        } else if (intent != null && intent.hasExtra("filters")) {
            // A refined search from the older RefineActivity: its catalog or navigation category
            // and the chosen facet values, as RefineActivity searched them.
            HashMap<String, String> params = new HashMap<>();
            // Each filter adds one facet key to value pair. A later filter with the same facet key
            // overwrites an earlier one.
            for (Filter filter : intent.<Filter>getParcelableArrayListExtra("filters")) {
                params.put(filter.getFacetKey(), filter.getValueKey());
            }
            // These two keys are copied only when present. Because they are put after the filters,
            // they override a filter with the same key.
            for (String key : new String[] {"catalog_id", "navigation_category"}) {
                if (intent.hasExtra(key)) {
                    params.put(key, intent.getStringExtra(key));
                }
            }
            // Cleared as getParametersAndResetResult does, so the grid waits for this result.
            SearchParameterManager.getInstance().setSearchResult(null);
            // These params are sent as built and are not stored in SearchParameterManager, so its
            // parameter map keeps its previous contents.
            serviceManager.searchLots(params);
        }

        // A new fragment is mounted for every intent, so its onResume reads the stored result
        // again.
        updateGridFragment();
    }

    private void updateGridFragment() {
        // update grid fragment here
        gridFragment = CatalogSearchResultsGridFragment.newInstance();
        // If a fragment with the tag is already attached it is replaced, otherwise one is added.
        // Either way gridFragment becomes the one in the container.
        CatalogSearchResultsGridFragment gridFragmentFromSupportFragmentManager = (CatalogSearchResultsGridFragment) getSupportFragmentManager().findFragmentByTag(CatalogSearchResultsGridFragment.TAG);
        // check to see if the fragment already exists
        if (gridFragmentFromSupportFragmentManager != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_lots_grid_container, gridFragment, CatalogSearchResultsGridFragment.TAG)
                    .commit();

        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_lots_grid_container, gridFragment, CatalogSearchResultsGridFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean hasNavDrawer() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menuFromXML) {
        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.activity_catalog_search_results, menuFromXML);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // Only the language code is compared, so every English regional variant counts as English.
        boolean isEnglish = Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());
        MenuItem menuItem = menuFromXML.findItem(R.id.action_search);

        if (isEnglish) {
            SearchView searchView = (SearchView) menuItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        } else {
            // In other languages the search item is hidden and no SearchView is set up.
            menuItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menuFromXML);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again on each invalidateOptionsMenu, such as the one the grid fragment triggers
        // when it holds more than one lot. The null check covers a menu without the search item.
        boolean isEnglish = Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());
        MenuItem menuItem = menu.findItem(R.id.action_search);

        if (menuItem != null) {
            menuItem.setVisible(isEnglish);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button closes this screen instead of navigating to a parent.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragment is saved under EXTRA_KEY only once it exists.
        if (gridFragment != null) {
            getSupportFragmentManager().putFragment(outState, CatalogSearchResultsGridFragment.EXTRA_KEY, gridFragment);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processNewLots(SearchResultV2 searchResult) {
        // Skipped while no fragment exists yet. The fragment's onResume can still pick up a result
        // stored on SearchParameterManager.
        if (searchResult != null && gridFragment != null) {
            gridFragment.setLots(searchResult.getLots());
        }
    }
}
