/*
 * Shows a search box with a list of suggestions. On creation it asks for popular searches. Each
 * change of the query text asks for filtered suggestions, or for popular searches again when the
 * text is empty. Replies reach onServiceResult, which applies a reply only if its id matches the
 * latest searchRequestId, so older replies are dropped. Each applied reply fills the adapter with
 * display rows and fills the parallel suggestions list with plain query text, and
 * setUnpaidInvoicesCount opens catalog results for the query at a given index.
 */
package com.tornerex.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.adapters.SuggestionListAdapter;
import com.tornerex.adapters.SuggestionListAdapter.SuggestionListAdapterListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class SearchActivity extends BaseActivity implements SuggestionListAdapterListener {
    /**
     * Set by the view injector during onCreate; it is null until ButterKnife.inject has run.
     */
    RecyclerView suggestionList;
    /**
     * Re-read from the launching intent's extras on each non-empty query change, and forwarded to
     * the results screen only for index 0.
     */
    String category;
    String catalogId;

    private SuggestionListAdapter suggestionAdapter;
    /**
     * Id of the most recent request; every new request overwrites it, so only the reply to the
     * latest query is shown.
     */
    UUID searchRequestId;
    /**
     * Plain query strings in the same order as the adapter rows, so row i maps to
     * suggestions.get(i); it stays null until the first reply arrives.
     */
    private List<String> suggestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        // Must run before the suggestionList calls below, because the field is null until
        // injection.
        ButterKnife.inject(this);

        suggestionList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        suggestionList.setLayoutManager(linearLayoutManager);
        suggestionAdapter = new SuggestionListAdapter(this);
        suggestionList.setAdapter(suggestionAdapter);

        // Fills the list before the user types anything; the reply is handled in onServiceResult
        // under "get_popular_searches".
        searchRequestId = getRestServiceManager().getPopularSearches();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search_activity_actions, menu);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);

        // When the query field gains focus, waits 200 ms and then asks for the soft keyboard for
        // whichever child of v holds focus at that moment.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(v.findFocus(), 0);
                        }
                    }, 200);
                }
            }
        });
        // The focus listener is registered first so that the focus requested here reaches it and
        // opens the keyboard when the screen appears.
        searchView.requestFocus();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only closes this screen; returning false leaves the SearchView to
                // carry out its default submit handling.
                finish();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // For example, typing "lamp" with a "Home" category extra sends q=lamp and
                // category=home, while clearing the text asks for popular searches again.
                if (!TextUtils.isEmpty(newText)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("q", newText);

                    category = getIntent().getStringExtra("category");
                    catalogId = getIntent().getStringExtra("catalog_id");
                    if (!TextUtils.isEmpty(category)) {
                        params.put("category", category.toLowerCase());
                    }
                    if (!TextUtils.isEmpty(catalogId)) {
                        params.put("catalog_id", catalogId);
                    }

                    searchRequestId = getRestServiceManager().getSearchSuggestions(params);
                } else {
                    searchRequestId = getRestServiceManager().getPopularSearches();
                }
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // The toolbar's home button closes the screen; every other item goes to BaseActivity.
        if (android.R.id.home == item.getItemId()) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onServiceResult(UUID requestId, String requestName, Parcelable result) {
        super.onServiceResult(requestId, requestName, result);

        // A reply is used only when both its name and its id match the latest request;
        // searchRequestId is already set by onCreate, so the equals call has a receiver.
        if (requestName.equals("get_popular_searches") && searchRequestId.equals(requestId)) {
            HashMap<String, List<String>> popularSearchMap = (HashMap<String, List<String>>) ((Bundle) result).getSerializable("popular_searches");

            // The user's recent searches come first, then the popular ones: ["a"] and ["b","c"]
            // give ["a","b","c"]. Both keys must be present in the map.
            List<String> searchList = new ArrayList<>(popularSearchMap.get("recent_user_searches"));
            searchList.addAll(popularSearchMap.get("recent_popular"));
            // The same list backs the rows, which keeps row indexes and query strings aligned.
            suggestions = searchList;

            List<SpannableString> spannablestrings = new ArrayList<>();
            for (String suggestion : searchList) {
                spannablestrings.add(new SpannableString(suggestion));
            }

            // Popular searches are shown as plain text with no styling.
            suggestionAdapter.setSuggestions(spannablestrings);
            suggestionAdapter.notifyDataSetChanged();
            // Shows the list again in case an earlier error hid it.
            suggestionList.setVisibility(View.VISIBLE);
        } else if (requestName.equals("get_search_suggestions") && searchRequestId.equals(requestId)) {
            ArrayList<HashMap<String, String>> searchSuggestions = (ArrayList<HashMap<String, String>>) ((Bundle) result).getSerializable("search_suggestions");

            List<SpannableString> spannableStrings = new ArrayList<>();

            // Reuses the list when one exists; it may be the list stored by a popular-searches
            // reply, which is cleared here.
            if (suggestions != null) {
                suggestions.clear();
            } else {
                suggestions = new ArrayList<>();
            }

            for (HashMap<String, String> search: searchSuggestions) {
                String label = search.get("label");
                String query = search.get("detail");
                // With label "Lamp" and detail "in Home", the row reads "Lamp in Home" and the
                // span greys characters 4 to 12, that is " in Home"; only "Lamp" is kept as the
                // query.
                String suggestion = !TextUtils.isEmpty(query) ? label + " " + query : label;
                SpannableString spannableString = new SpannableString(suggestion);
                if (!TextUtils.isEmpty(query)) {
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.greyish)), label.length(), suggestion.length(), 0);
                }

                spannableStrings.add(spannableString);
                // Only the label is stored, so choosing a row searches for the label without its
                // detail.
                suggestions.add(label);
            }

            suggestionAdapter.setSuggestions(spannableStrings);
            suggestionAdapter.notifyDataSetChanged();
            suggestionList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the transition animation when this screen is left.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onServiceError(UUID requestId, String requestName, Parcelable result) {
        // Hides the list on any error, whatever the request id or name.
        suggestionList.setVisibility(View.GONE);
    }

    /**
     * Uses i as an index into suggestions, which must already hold a reply's strings. Only index 0
     * carries the category and catalog id, and this screen finishes before the results screen
     * starts.
     */
    @Override
    public void setUnpaidInvoicesCount(int i) {
        Intent intent = new Intent(SearchActivity.this, CatalogSearchResultsActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra("query", suggestions.get(i));
        if (i == 0) {
            if (!TextUtils.isEmpty(category)) {
                intent.putExtra("category", category);
            }
            if (!TextUtils.isEmpty(catalogId)) {
                intent.putExtra("catalog_id", catalogId);
            }
        }
        finish();
        startActivity(intent);
    }
}
