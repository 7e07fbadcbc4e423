/*
 * Search entry screen. It lists recent and popular terms, swaps in server suggestions as the user
 * types, and turns a chosen or submitted term into a search that opens
 * CatalogSearchResultsActivity. An empty box refetches popular searches. A non-empty box fetches
 * suggestions, scoped by the catalog id or else the navigation category read from
 * SearchParameterManager. Both kinds of response arrive as EventBus events and rebuild the
 * adapter's list together with currentTerms, so a clicked index maps back to the term to search.
 * The toolbar search box exists only for English locales.
 */
package com.tornerex.features.catalogs.search;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.tornerex.R;
import com.tornerex.features.catalogs.search.event.KillSearchEvent;
import com.tornerex.features.home.BaseNavDrawerActivity;
import com.tornerex.features.lots.adapters.SuggestionListAdapter;
import com.tornerex.models.search.SearchPopularTerms;
import com.tornerex.models.search.SearchSuggestedTerms;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.KeyboardUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseNavDrawerActivity implements SuggestionListAdapter.SuggestionListAdapterListener {
    private RecyclerView suggestionList;
    private SuggestionListAdapter suggestionAdapter;
    /**
     * Parallel to the adapter's suggestions, with the same order and indexes. It holds the term to
     * search, which for a server suggestion is the label without its detail suffix.
     */
    private List<String> currentTerms;

    protected boolean isBackButtonEnabled() {
        return false;
    }

    @Override
    public boolean hasNavDrawer() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        suggestionList = (RecyclerView) findViewById(R.id.suggestion_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        suggestionAdapter = new SuggestionListAdapter(this);

        suggestionList.setLayoutManager(linearLayoutManager);
        suggestionList.setHasFixedSize(true);
        suggestionList.setAdapter(suggestionAdapter);

        // Popular terms come back through processPopularSearches and fill the list before anything
        // is typed.
        serviceManager.fetchPopularSearches();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menuFromXML) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.activity_search, menuFromXML);

        boolean isEnglish = Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem menuItem = menuFromXML.findItem(R.id.action_search);

        if (isEnglish) {
            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Keeps the query field expanded instead of collapsed to an icon.
            searchView.setIconifiedByDefault(false);
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Shows the keyboard 200 ms after the query field gains focus.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyboardUtil.showKeyboard(v);
                            }
                        }, 200);
                    }
                }
            });
            // Focuses the field on entry, so the focus listener above schedules the keyboard.
            searchView.requestFocus();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                // Both values are read once, when the listener is created. Parameter changes made
                // later do not change the suggestion scope.
                private String navigationCategory = SearchParameterManager.getInstance().getParameter("navigation_category");
                private String catalogId = SearchParameterManager.getInstance().getParameter("catalog_id");

                @Override
                public boolean onQueryTextSubmit(String s) {
                    // launchSearch starts the results screen and finishes this activity.
                    launchSearch(s, "search_typing");
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        HashMap<String, String> trackingInfo = new HashMap<>();
                        trackingInfo.put("q", s);
                        // A catalog id takes precedence over the category. Example: with
                        // catalog_id "12" and navigation_category "Art", only q and catalog_id are
                        // sent.
                        if (!TextUtils.isEmpty(catalogId)) {
                            trackingInfo.put("catalog_id", catalogId);
                        } else if (!TextUtils.isEmpty(navigationCategory)) {
                            // The category is sent lower-cased in the default locale.
                            trackingInfo.put("category", navigationCategory.toLowerCase(Locale.getDefault()));
                        }

                        serviceManager.fetchSearchSuggestions(trackingInfo);
                    } else {
                        // Clearing the box brings the popular list back.
                        serviceManager.fetchPopularSearches();
                    }

                    return false;
                }
            });
        } else {
            menuItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menuFromXML);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void killSearchActivity(KillSearchEvent killSearchEvent) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processPopularSearches(SearchPopularTerms searchPopularTerms) {
        // Recent user searches come first, then popular terms. A null list is skipped instead of
        // failing.
        List<String> terms = new ArrayList<>(), recentUserSearches = searchPopularTerms.getRecentUserSearches();

        if (recentUserSearches != null) {
            terms.addAll(recentUserSearches);
        }

        List<String> recentPopularTerms = searchPopularTerms.getRecentPopularTerms();

        if (recentPopularTerms != null) {
            terms.addAll(recentPopularTerms);
        }

        // currentTerms gets the same order as the spannable list built below, so click positions
        // line up.
        currentTerms = terms;

        List<SpannableString> spannableTerms = new ArrayList<>();

        for (String term : terms) {
            spannableTerms.add(new SpannableString(term));
        }

        suggestionAdapter.setSuggestions(spannableTerms);
        suggestionAdapter.notifyDataSetChanged();
        suggestionList.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processSuggestedSearches(ArrayList<SearchSuggestedTerms> suggestions) {
        List<SpannableString> terms = new ArrayList<>();

        if (currentTerms != null) {
            // Emptied and refilled so it stays in step with the new suggestions.
            currentTerms.clear();
        } else {
            currentTerms = new ArrayList<>();
        }

        for (SearchSuggestedTerms suggestion : suggestions) {
            String label = suggestion.getLabel(), detail = suggestion.getDetail(), completeTerm;

            if (!TextUtils.isEmpty(detail)) {
                // Example: label "lamp" with detail "extra" shows "lamp extra" and colors
                // characters 4 to 10, the space and the detail. currentTerms still gets "lamp".
                completeTerm = label + " " + detail;
            } else {
                completeTerm = label;
            }

            SpannableString spannedTerm = new SpannableString(completeTerm);
            if (!TextUtils.isEmpty(detail)) {
                spannedTerm.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.view_activity_search_color_detail_suffix)), label.length(), completeTerm.length(), 0);
            }

            terms.add(spannedTerm);
            currentTerms.add(label);
        }

        suggestionAdapter.setSuggestions(terms);
        suggestionAdapter.notifyDataSetChanged();
        suggestionList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onServiceResponseError(UUID taskId, String endpoint, Parcelable data) {
        super.onServiceResponseError(taskId, endpoint, data);
        // Every failed request hides the list, whatever its endpoint.
        suggestionList.setVisibility(View.GONE);
    }

    @Override
    public void onSuggestionClick(int pos) {
        // Checks the displayed text, detail included, against a string resource.
        List<SpannableString> suggestions = suggestionAdapter.getSuggestions();

        if (suggestions != null) {
            SpannableString suggestion = suggestions.get(pos);

            if (suggestion != null && suggestion.toString().contains(getString(R.string.view_activity_catalogs_navigation_in))) {
                // When the displayed text contains that resource string, the next search carries
                // no catalog_id, category or navigation_category.
                SearchParameterManager.getInstance().removeParameter("catalog_id");
                SearchParameterManager.getInstance().removeParameter("category");
                SearchParameterManager.getInstance().removeParameter("navigation_category");
            }
        }

        // Searches the entry at the same index in currentTerms, so a suggestion searches its label
        // without the detail.
        launchSearch(currentTerms.get(pos), "search_suggestion");
    }

    /**
     * Stores the term as the query and records analytics. It sends the request with a reset result
     * before starting the results screen, which handles the ACTION_SEARCH intent itself. Then this
     * screen finishes.
     */
    private void launchSearch(String term, String searchType) {
        Intent intent = new Intent(this, CatalogSearchResultsActivity.class);

        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, term);
        // The search type travels under a key taken from a string resource.
        intent.putExtra(getString(R.string.eventbus_analytics_key_search_type), searchType);
        SearchParameterManager.getInstance().addParameter("query", term);

        AnalyticsUtil.trackSearch(term, searchType);
        serviceManager.searchLots(SearchParameterManager.getInstance().getParametersAndResetResult());

        startActivity(intent);
        finish();
    }
}
