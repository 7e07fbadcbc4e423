/*
 * Lets the user narrow a search by adding and removing facet filters. After each change it runs
 * the search again, and at the end it hands the refinement on. Facets and filters arrive through
 * the intent and feed RefineListAdapterV2, which calls back onFacetSelected or onFilterSelected.
 * Picking a facet opens a value or brand screen for a result, and onActivityResult turns the
 * returned value into a Filter. updateSearchResults then queries TornerexRestApi with the term and
 * the filters, with this activity as Observer. onNext replaces facets, lots and total, and the
 * show-items action returns them or opens CatalogSearchResultsActivity.
 */
package com.tornerex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.adapters.RefineListAdapterV2;
import com.tornerex.THApplication;
import com.tornerex.models.Facet;
import com.tornerex.features.catalogs.search.CatalogSearchResultsActivity;
import com.tornerex.models.lots.FacetValue;
import com.tornerex.models.search.Filter;
import com.tornerex.models.Lot;
import com.tornerex.models.SearchResultV2;
import com.tornerex.network.TornerexRestApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as both the adapter's listener and the Observer of search responses, so the fields below
 * are shared between UI callbacks and network results.
 */
public class RefineActivity extends BaseActivity implements RefineListAdapterV2.RefineListAdapterListener, Observer<SearchResultV2> {

  /**
   * Keys shared by the launch intents built here, the result or follow-up intent from the
   * show-items action, and the saved-state bundle for the total.
   */
  public static String totalExtra = "total";
  public static String navigationCategoryExtra = "navigation_category";
  public static String refineTitleExtra = "refine_title";
  public static String isFromSearchResultExtra = "is_from_search_result";
  public static String catalogIdExtra = "catalog_id";
  LinearLayout refineContainer;
  TextView refineState;
  RecyclerView refineList;
  ProgressBar progressBar;
  private RefineListAdapterV2 adapter;
  private String searchTerm;
  private ArrayList<Facet> facets;
  private ArrayList<Filter> filters;
  /**
   * The facet picked in onFacetSelected is remembered here so onActivityResult can label the new
   * Filter, because the child screens return only the value.
   */
  private String selectedFacetKey;
  private String selectedFacetText;
  private String navigationCategory;
  private String catalogId;
  private int total;
  private String refineTitle;
  private boolean isFromSearchResult;
  /**
   * Lots from the latest response; this stays null until a search has run on this screen.
   */
  private ArrayList<Lot> lots;
  /**
   * Set when the last filter is removed, so the show-items action stays available with an empty
   * list; any return from a child screen clears it.
   */
  private boolean noFilters;
  /**
   * The running search request; onCompleted and onError set it back to null.
   */
  private Subscription subscription;

  /**
   * Search-term entry point. isFromSearchResult is not set, so onCreate defaults it to true and
   * the result goes back to the caller.
   */
  public static Intent createIntent(Context context, String searchTerm, ArrayList<Facet> facets, int total) {

    Intent intent = new Intent(context, RefineActivity.class);
    intent.putExtra("search_term", searchTerm);
    intent.putParcelableArrayListExtra("facets", facets);
    intent.putExtra(totalExtra, total);
    return intent;
  }

  /**
   * Same as createIntent, plus filters already applied, which the adapter shows from the start.
   */
  public static Intent createIntentWithFilters(Context context, String searchTerm, ArrayList<Facet> facets, ArrayList<Filter> filters, int total) {

    Intent intent = createIntent(context, searchTerm, facets, total);
    intent.putParcelableArrayListExtra("filters", filters);
    return intent;
  }

  /**
   * Navigation entry point with no search term or total. The header shows refineTitle instead of a
   * count, and every later query adds the category.
   */
  public static Intent createNavigationIntent(Context context, boolean isFromSearchResult, ArrayList<Facet> facets, String navigationCategory, String refineTitle) {
    Intent intent = new Intent(context, RefineActivity.class);
    intent.putExtra(isFromSearchResultExtra, isFromSearchResult);
    intent.putParcelableArrayListExtra("facets", facets);
    intent.putExtra(navigationCategoryExtra, navigationCategory);
    intent.putExtra(refineTitleExtra, refineTitle);
    return intent;
  }

  public static Intent createNavigationIntentWithFilters(Context context, boolean isFromSearchResult, ArrayList<Facet> facets, ArrayList<Filter> filters, String navigationCategory, String refineTitle) {
    Intent intent = createNavigationIntent(context, isFromSearchResult, facets, navigationCategory, refineTitle);
    intent.putParcelableArrayListExtra("filters", filters);
    return intent;
  }

  /**
   * Catalog entry point: it works like the navigation one, but later queries are scoped by catalog
   * id.
   */
  public static Intent createCatalogIntent(Context context, boolean isFromSearchResult, ArrayList<Facet> facets, String catalogId, String refineTitle) {
    Intent intent = new Intent(context, RefineActivity.class);
    intent.putExtra(isFromSearchResultExtra, isFromSearchResult);
    intent.putParcelableArrayListExtra("facets", facets);
    intent.putExtra(catalogIdExtra, catalogId);
    intent.putExtra(refineTitleExtra, refineTitle);
    return intent;
  }

  public static Intent createCatalogIntentWithFilters(Context context, boolean isFromSearchResult, ArrayList<Facet> facets, ArrayList<Filter> filters, String catalogId, String refineTitle) {
    Intent intent = createCatalogIntent(context, isFromSearchResult, facets, catalogId, refineTitle);
    intent.putParcelableArrayListExtra("filters", filters);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_refine);
    ButterKnife.inject(this);

    refineList.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    refineList.setLayoutManager(layoutManager);
    // State is read from the intent; facets, filters and total are restored after recreation.
    {
      searchTerm = getIntent().getStringExtra("search_term");
      facets = getIntent().getParcelableArrayListExtra("facets");
      filters = getIntent().getParcelableArrayListExtra("filters");
      // Facets and filters can change after launch through searches and removals, so the saved
      // copies override the launch extras.
      if (savedInstanceState != null) {
        facets = savedInstanceState.getParcelableArrayList("facets");
        filters = savedInstanceState.getParcelableArrayList("filters");
      }

      // An empty list in place of null lets updateItemCount and the query loop use filters without
      // null checks.
      if (filters == null) {
        filters = new ArrayList<>();
      }
      // The adapter receives only the facet texts as headers, and onFacetSelected maps a position
      // back into facets by index, so both lists must keep the same order.
      List<String> headerTexts = new ArrayList<>();
      for (Facet facet : facets) {
        headerTexts.add(facet.getText());
      }
      adapter = new RefineListAdapterV2(filters, headerTexts, this);
      refineList.setAdapter(adapter);

      // The total comes from the saved bundle after recreation, otherwise from the launch extra;
      // it defaults to 0 for navigation and catalog intents, which carry none.
      total = savedInstanceState != null ? savedInstanceState.getInt(totalExtra) : getIntent().getIntExtra(totalExtra, 0);
      isFromSearchResult = getIntent().getBooleanExtra(isFromSearchResultExtra, true);
      navigationCategory = getIntent().getStringExtra(navigationCategoryExtra);
      refineTitle = getIntent().getStringExtra(refineTitleExtra);
      catalogId = getIntent().getStringExtra(catalogIdExtra);
      // For a navigation category or catalog, show the refine title instead of the count
      if (TextUtils.isEmpty(navigationCategory) && TextUtils.isEmpty(catalogId)) {
        updateItemCount(total);
      } else {
        refineState.setText(refineTitle);
      }
      // Rebuilds the menu so the show-items item reflects the filters that were passed in or
      // restored.
      invalidateOptionsMenu();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {

    super.onSaveInstanceState(outState);
    outState.putParcelableArrayList("facets", facets);
    outState.putParcelableArrayList("filters", filters);
    // The total is saved with the lists because onNext may have changed it since launch.
    outState.putInt(totalExtra, total);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    getMenuInflater().inflate(R.menu.menu_item_quantity_dropdown, menu);
    MenuItem showItemsMenuItem = menu.findItem(R.id.action_show_items);
    // The item is shown when at least one filter is applied or once noFilters is set; otherwise it
    // keeps the visibility the menu resource gives it.
    if ((filters != null && filters.size() > 0) || noFilters) {
      showItemsMenuItem.setVisible(true);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean result = true;
    switch (item.getItemId()) {
      case R.id.action_show_items:
        // Cache the latest search results for the results screen
        if (lots != null) {
          // Lots travel through the application cache, not the intent; when no search ran here the
          // cache is left untouched.
          THApplication.putCache("search_result", lots);
        }
        // Opened from search results: hand the refinement back to the caller
        if (isFromSearchResult) {
          // The result repeats the current filters, facets and total. Each string extra is added
          // only when it is non-empty.
          Intent data = new Intent();
          data.putParcelableArrayListExtra("filters", filters);
          data.putParcelableArrayListExtra("facets", facets);
          data.putExtra(totalExtra, total);
          if (!TextUtils.isEmpty(navigationCategory)) {
            data.putExtra(navigationCategoryExtra, navigationCategory);
          }
          if (!TextUtils.isEmpty(refineTitle)) {
            data.putExtra(refineTitleExtra, refineTitle);
          }
          if (!TextUtils.isEmpty(catalogId)) {
            data.putExtra(catalogIdExtra, catalogId);
          }
          setResult(RESULT_OK, data);
        } else {
          // When not opened from search results, the catalog results screen is started directly.
          // Here refineTitle is passed even when it is null, unlike the other string extras.
          Intent intent = new Intent(RefineActivity.this, CatalogSearchResultsActivity.class);
          intent.putParcelableArrayListExtra("filters", filters);
          intent.putParcelableArrayListExtra("facets", facets);
          if (!TextUtils.isEmpty(navigationCategory)) {
            intent.putExtra(navigationCategoryExtra, navigationCategory);
          }
          if (!TextUtils.isEmpty(catalogId)) {
            intent.putExtra(catalogIdExtra, catalogId);
          }
          intent.putExtra(refineTitleExtra, refineTitle);
          startActivity(intent);
        }
        // Both branches close this screen, so the refinement continues either through setResult or
        // through the new activity.
        finish();
        break;

      case android.R.id.home:
        finish();
        break;

      default:
        result = super.onOptionsItemSelected(item);
        break;
    }

    return result;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Any return from a child screen clears noFilters, even a cancelled one; the menu picks this
    // up the next time it is rebuilt.
    noFilters = false;
    if (filters == null) {
      filters = new ArrayList<>();
    }
    // Request code 1 is the value list started in onFacetSelected. The picked FacetValue becomes a
    // Filter under the remembered facet.
    if (requestCode == 1) {
      if (resultCode == RESULT_OK) {
        FacetValue value = data.getParcelableExtra("selected_refine_detail_item");
        if (value != null) {
          Filter filter = new Filter(selectedFacetKey, selectedFacetText, value.getKey(), value.getText());
          filters.add(filter);
          updateSearchResults();
        }
      }
    } else if (requestCode == 2) {
      // Request code 2 is the brand screen, which returns either a listed brand or text the user
      // typed. Typed text serves as both the value key and the display text.
      if (resultCode == RESULT_OK) {
        FacetValue value = data.getParcelableExtra("selected_brand");
        String filterForTyping = data.getStringExtra("selected_brand_by_typing");
        if (value != null) {
          Filter filter = new Filter(selectedFacetKey, selectedFacetText, value.getKey(), value.getText());
          filters.add(filter);
          updateSearchResults();
        } else if (filterForTyping != null) {

          Filter filter = new Filter(selectedFacetKey, selectedFacetText, filterForTyping, filterForTyping);
          filters.add(filter);
          updateSearchResults();
        }
      }
    }
  }

  @Override
  public void onFacetSelected(int facetIndex) {

    // facetIndex is a header position from the adapter and indexes facets directly.
    Facet facet = facets.get(facetIndex);
    selectedFacetKey = facet.getKey();
    selectedFacetText = facet.getText();
    // The request codes 1 and 2 chosen in these branches are the ones onActivityResult tests. The
    // facet key and text stored above label whatever value comes back.
    if (!facet.getFreeForm()) {
      Intent refineDetailIntent = RefineDetailActivity.createIntent(RefineActivity.this, facet.getText(), facet.getValues());
      startActivityForResult(refineDetailIntent, 1);
    } else {
      // Free-form facets open the brand selection screen
      Intent brandIntent = BrandSelectionActivity.createIntent(this, facet.getText(), facet.getValues());
      startActivityForResult(brandIntent, 2);
    }
  }

  @Override
  public void onFilterSelected(int position) {

    // position is an index into filters. Removing a filter re-runs the search so that facets and
    // the total match the smaller set.
    filters.remove(position);
    // Once all filters are removed, keep the menu item visible so the cleared state can be applied
    if (filters.size() == 0) {
      noFilters = true;
    }
    updateSearchResults();
  }

  @Override
  public void onCompleted() {

    // Drops the finished request so that subscription is null between searches.
    subscription.unsubscribe();
    subscription = null;
  }

  @Override
  public void onError(Throwable error) {

    // On failure the list is shown again with the facets it had before, together with a toast.
    subscription.unsubscribe();
    subscription = null;
    progressBar.setVisibility(View.GONE);
    refineContainer.setVisibility(View.VISIBLE);
    Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onNext(SearchResultV2 searchResult) {

    if (searchResult != null) {
      // Facets from the response replace the local ones, so the headers and later onFacetSelected
      // indices follow the newest facet order.
      facets = searchResult.getFacets();
      lots = searchResult.getLots();
      List<String> headerTexts = new ArrayList<>();
      for (Facet facet : facets) {
        headerTexts.add(facet.getText());
      }
      // The filters come from the local list; the response supplies only facets, lots, total and
      // text.
      adapter.setFilters(filters);
      adapter.setHeaderTexts(headerTexts);
      adapter.notifyDataSetChanged();

      // For example, a response total of 12 with one filter applied reads "Refined to 12 Items"
      // through updateItemCount.
      total = searchResult.getTotal();
      // For a navigation category or catalog, show the result text instead of the count
      if (TextUtils.isEmpty(navigationCategory) && TextUtils.isEmpty(catalogId)) {
        updateItemCount(total);
      } else {
        refineState.setText(searchResult.getText());
      }
      // Rebuilding the menu lets onCreateOptionsMenu see the new filter state, such as noFilters
      // after the last removal.
      invalidateOptionsMenu();
      progressBar.setVisibility(View.GONE);
      refineContainer.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Builds the query and starts a search whose response arrives in onNext or onError.
   */
  private void updateSearchResults() {
    // Build the query from the search term and the currently applied filters
    HashMap<String, String> params = new HashMap<>();
    // query is put even when searchTerm is null, as it is for navigation and catalog intents.
    params.put("query", searchTerm);
    // Each filter adds its facet key mapped to its value key. Two filters on the same facet key
    // share one map entry, so the later one overwrites the earlier.
    for (Filter filter : filters) {
      params.put(filter.getFacetKey(), filter.getValueKey());
    }
    if (!TextUtils.isEmpty(navigationCategory)) {
      params.put("navigation_category", navigationCategory);
    }
    if (!TextUtils.isEmpty(catalogId)) {
      params.put("catalog_id", catalogId);
    }
    // The list stays hidden while the request runs, so no facet or filter tap can start another
    // search until onNext or onError shows it again.
    progressBar.setVisibility(View.VISIBLE);
    refineContainer.setVisibility(View.GONE);
    // Search with the updated params so that the facet quantities are updated
    subscription = AndroidObservable.bindActivity(this, TornerexRestApi.instance.searchWithParametersFromRx(params))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this);
  }

  /**
   * For example, a total of 1 without filters gives "1 Item", and a total of 25 with any filter
   * gives "Refined to 25 Items"; the plural s is added only above 1.
   */
  private void updateItemCount(int total) {

    // Show the item count, noting when filters are applied
    String refineString =
            String.format("%s%d Item%s", filters.size() > 0 ? "Refined to " : "", total, total > 1 ? "s" : "");
    refineState.setText(refineString);
  }
}
