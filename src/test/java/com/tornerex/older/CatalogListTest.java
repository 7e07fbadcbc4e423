/*
 * Drives the older home's catalog list under Robolectric against the test backend: the group tabs
 * and their pages, opening a catalog's grid, its filter into RefineActivity, picking a facet value
 * in RefineDetailActivity, and the results grid reached from the refine screen. Each test signs in
 * and loads assets the way the older splash does, then opens the screen through its public intent
 * builder. The lists are RecyclerViews with no real window, so the helpers measure and lay them
 * out at a fixed size; only then do rows exist as children to read and click. The requests
 * recorded by the backend server show which searches were made.
 */
package com.tornerex.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.RefineActivity;
import com.tornerex.activities.RefineDetailActivity;
import com.tornerex.assets.AssetManager;
import com.tornerex.features.catalogs.LotsCatalogGridFragment;
import com.tornerex.features.catalogs.search.CatalogSearchResultsActivity;
import com.tornerex.fragments.GroupedCatalogListFragment;
import com.tornerex.models.SearchResultV2;
import com.tornerex.network.TornerexRestApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The older home's catalog list (NavigationActivity in catalog-list mode): the catalog groups as
 * tabs, each page the group's catalogs; a catalog opens its grid, whose filter item opens the refine
 * screen; a facet's value there narrows the search.
 */
@RunWith(TornerexTestRunner.class)
public class CatalogListTest {
  /**
   * Backend is a plain field so that RuleChain can put it outside OlderGeneration: the backend is
   * set up first and torn down last.
   */
  public final Backend backend = new Backend();
  @Rule public final RuleChain rules = RuleChain.outerRule(backend).around(new OlderGeneration());

  @Test
  public void theGroupsShowAsTabsWithTheirCatalogs() {
    NavigationActivity home = openCatalogList();
    GroupedCatalogListFragment list = catalogList(home);

    // The last group of the answer comes first; the list opens on the group that came first.
    assertEquals(Arrays.asList("Categories", "Featured"), tabTitles(list));
    // Index 1 is checked before any click, so this selection comes from the list's own start-up.
    assertTrue(tab(list, 1).isSelected());
    assertEquals(Arrays.asList("Daily Deals", "New Arrivals"), catalogNames(page(list, 1)));

    tab(list, 0).performClick();
    // Tab selection is applied asynchronously after the click, so the test waits for it before
    // reading page 0.
    Backend.waitFor(() -> tab(list, 0).isSelected());
    assertEquals(Arrays.asList("Electronics", "Fashion", "Home & Kitchen"), catalogNames(page(list, 0)));
  }

  @Test
  public void aCatalogOpensItsGridAndItsFilterOpensTheRefineScreen() {
    NavigationActivity home = openCatalogList();
    RecyclerView catalogs = page(catalogList(home), 1);
    // Rows exist only after a layout pass; without one, getChildAt(0) would return null.
    layOut(catalogs);

    catalogs.getChildAt(0).performClick();
    // Waits for the grid fragment to be added and for the retrieve request of c-deals, the first
    // catalog of the selected group.
    Backend.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(LotsCatalogGridFragment.TAG) != null
        && requested("GET catalogs/c-deals/retrieve.json"));
    assertEquals("Daily Deals", home.getSupportActionBar().getTitle().toString());

    // The filter item is selected directly on the activity, without inflating any menu.
    home.onOptionsItemSelected(new RoboMenuItem(R.id.filterLots));
    Intent refine = Backend.nextStartedActivity();
    assertEquals(RefineActivity.class.getName(), refine.getComponent().getClassName());
    assertEquals("c-deals", refine.getStringExtra(RefineActivity.catalogIdExtra));
    // Opening refine triggers a search scoped to the catalog, and the extras must carry at least
    // one facet.
    assertTrue(requested("GET search.json?catalog_id=c-deals"));
    assertTrue(refine.getParcelableArrayListExtra("facets").size() > 0);
  }

  @Test
  public void afterTheHomeIsRecreatedTheGridsFilterStillOpensTheRefineScreen() {
    ActivityController<NavigationActivity> controller = catalogListController();
    RecyclerView catalogs = page(catalogList(controller.get()), 1);
    layOut(catalogs);
    catalogs.getChildAt(0).performClick();
    Backend.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag(LotsCatalogGridFragment.TAG) != null);

    // recreate() rebuilds the activity from saved state; afterwards the filter item must still
    // start refine.
    controller.recreate();
    controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.filterLots));

    assertEquals(RefineActivity.class.getName(), Backend.nextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aFacetsValueRefinesTheSearch() {
    signIn();
    // The app's own REST client makes the search, so refine receives the facets the backend
    // returns for q=bag.
    SearchResultV2 bags = TornerexRestApi.instance.searchWithParameters(Collections.singletonMap("q", "bag"));
    RefineActivity refine = Robolectric.buildActivity(RefineActivity.class,
        RefineActivity.createIntent(RuntimeEnvironment.getApplication(), "bag", bags.getFacets(), bags.getTotal())).setup().get();
    RecyclerView facets = refine.findViewById(R.id.refine_list);

    facets.getChildAt(0).performClick();
    Intent detailIntent = Backend.nextStartedActivity();
    // The detail intent is built into a real activity here and its first value is clicked;
    // receiveResult then hands its result to refine, because Robolectric does not route results
    // between activities itself.
    RefineDetailActivity detail = Robolectric.buildActivity(RefineDetailActivity.class, detailIntent).setup().get();
    RecyclerView values = detail.findViewById(R.id.refine_detail_list);
    values.getChildAt(0).performClick();
    shadowOf(refine).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

    // Refine updates its state text asynchronously, once the narrowed search has returned.
    Backend.waitFor(() -> ((TextView) refine.findViewById(R.id.refine_state)).getText().toString().startsWith("Refined to"));
    // The request log serves as the failure message; the value picked must narrow a search by a
    // color parameter.
    assertTrue(backend.server.getStore().getRequests().toString(),
        backend.server.getStore().getRequests().stream().anyMatch(r -> r.startsWith("GET search.json?") && r.contains("color=")));
    assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
  }

  @Test
  public void theRefineScreenKeepsItsFacetsWhenRecreated() {
    signIn();
    SearchResultV2 bags = TornerexRestApi.instance.searchWithParameters(Collections.singletonMap("q", "bag"));
    ActivityController<RefineActivity> controller = Robolectric.buildActivity(RefineActivity.class,
        RefineActivity.createIntent(RuntimeEnvironment.getApplication(), "bag", bags.getFacets(), bags.getTotal())).setup();
    controller.recreate();
    RecyclerView facets = controller.get().findViewById(R.id.refine_list);
    // The list is laid out at 1080x1920 after recreation; if the facets were not kept, there would
    // be no first child to click.
    facets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    facets.layout(0, 0, 1080, 1920);

    facets.getChildAt(0).performClick();

    assertEquals(RefineDetailActivity.class.getName(), Backend.nextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void showItemsOpensTheRefinedCatalogInTheResultsGrid() {
    signIn();
    SearchResultV2 fashion = TornerexRestApi.instance.searchWithParameters(Collections.singletonMap("catalog_id", "c-fashion"));
    RefineActivity refine = Robolectric.buildActivity(RefineActivity.class, RefineActivity.createCatalogIntent(
        RuntimeEnvironment.getApplication(), false, fashion.getFacets(), "c-fashion", fashion.getText())).setup().get();
    RecyclerView facets = refine.findViewById(R.id.refine_list);

    // The second facet and its second value are the pair that, as the assertions below require,
    // select the brand Harbor & Pine.
    facets.getChildAt(1).performClick();
    Intent detailIntent = Backend.nextStartedActivity();
    RefineDetailActivity detail = Robolectric.buildActivity(RefineDetailActivity.class, detailIntent).setup().get();
    ((RecyclerView) detail.findViewById(R.id.refine_detail_list)).getChildAt(1).performClick();
    shadowOf(refine).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    // The refine container becoming visible marks the refined search as applied; only then is show
    // items selected.
    Backend.waitFor(() -> refine.findViewById(R.id.refine_container).getVisibility() == View.VISIBLE);

    refine.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_items));
    // The started intent is built into a real results activity so its grid can be read.
    CatalogSearchResultsActivity results = Robolectric.buildActivity(CatalogSearchResultsActivity.class,
        Backend.nextStartedActivity()).setup().get();
    RecyclerView grid = results.findViewById(android.R.id.list);
    // The grid's adapter fills asynchronously, so the test polls until it has items.
    Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
    // Of the catalog's six lots, four are Harbor & Pine's.
    assertEquals(4, grid.getAdapter().getItemCount());
    // The refine screen's search and the results screen's, both for the catalog and the brand.
    assertEquals(2, backend.server.getStore().getRequests().stream().filter(r -> r.startsWith("GET search.json?")
        && r.contains("catalog_id=c-fashion") && r.contains("brand=Harbor")).count());
  }

  /** The older home opened on its catalog list, as its catalog-list intent opens it; the groups loaded. */
  private NavigationActivity openCatalogList() {
    // Tests that need to recreate the activity use catalogListController directly to keep the
    // controller.
    return catalogListController().get();
  }

  private ActivityController<NavigationActivity> catalogListController() {
    signIn();
    ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class,
        NavigationActivity.createCatalogListIntent(RuntimeEnvironment.getApplication(), null, null)).setup();
    NavigationActivity home = controller.get();
    // Requires the list fragment, its view, exactly two tab titles and page 1's fragment, because
    // tests read page 1 straight away.
    Backend.waitFor(() -> catalogList(home) != null && catalogList(home).getView() != null
        && tabTitles(catalogList(home)).size() == 2 && pageFragment(catalogList(home), 1) != null);
    assertTrue(requested("GET catalogs/navigation.json"));
    return controller;
  }

  /** Signed in, with the assets the older splash loads before it opens an older screen. */
  private void signIn() {
    OlderGeneration.signIn(backend, "demo@shop.example");
    // Assets are fetched through the REST client and loaded into the AssetManager singleton before
    // any activity starts.
    AssetManager.getInstance().load(TornerexRestApi.instance.getAssets());
  }

  /**
   * Matches on a prefix of the recorded request lines, so "GET search.json?catalog_id=c-deals"
   * also matches a request with more parameters after it.
   */
  private boolean requested(String prefix) {
    return backend.server.getStore().getRequests().stream().anyMatch(r -> r.startsWith(prefix));
  }

  private static GroupedCatalogListFragment catalogList(NavigationActivity home) {
    return (GroupedCatalogListFragment) home.getSupportFragmentManager().findFragmentByTag(GroupedCatalogListFragment.TAG);
  }

  private static ViewGroup tabRow(GroupedCatalogListFragment list) {
    // The first child of the tabs view is the row of tab views, and index i in that row is tab i.
    return (ViewGroup) ((ViewGroup) list.getView().findViewById(R.id.tabs)).getChildAt(0);
  }

  private static View tab(GroupedCatalogListFragment list, int index) {
    return tabRow(list).getChildAt(index);
  }

  private static List<String> tabTitles(GroupedCatalogListFragment list) {
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < tabRow(list).getChildCount(); i++) {
      titles.add(((TextView) tab(list, i)).getText().toString());
    }
    return titles;
  }

  private static Fragment pageFragment(GroupedCatalogListFragment list, int position) {
    // This tag has the form FragmentPagerAdapter gives its pages, android:switcher:<pager
    // id>:<position>; it is null until the pager has created that page.
    return list.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.catalog_pager + ":" + position);
  }

  /** The catalogs list of the pager's page at this position. */
  private static RecyclerView page(GroupedCatalogListFragment list, int position) {
    // Throws a NullPointerException if the page was never created or has no view yet.
    return pageFragment(list, position).getView().findViewById(android.R.id.list);
  }

  private static void layOut(RecyclerView catalogs) {
    catalogs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    // An exact 1080x4000 area is tall enough for the groups' rows to be laid out as children; a
    // row lying below 4000 pixels would not be.
    catalogs.layout(0, 0, 1080, 4000);
  }

  private static List<String> catalogNames(RecyclerView catalogs) {
    // Lays the list out again, so the names reflect the adapter's current contents.
    layOut(catalogs);
    List<String> names = new ArrayList<>();
    for (int i = 0; i < catalogs.getChildCount(); i++) {
      names.add(((TextView) catalogs.getChildAt(i).findViewById(R.id.catalog_name)).getText().toString());
    }
    return names;
  }
}
