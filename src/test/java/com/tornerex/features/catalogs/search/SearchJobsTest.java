/*
 * Drives the search screens with a signed-in user, who is stored before each test. rows reads the
 * suggestion list's strings only while the list is visible, so an empty result means either that
 * nothing has loaded yet or that the list is hidden. The first test checks the terms shown on
 * opening and the suggestions for typed text. The second opens the results screen with a search
 * intent and checks that the request reached the server, then opens it again with an empty query
 * to check that the shared SearchParameterManager keeps the last query.
 */
package com.tornerex.features.catalogs.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.text.SpannableString;
import android.view.View;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.lots.adapters.SuggestionListAdapter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Search: the terms shown before and while typing, and the results screen for a query. */
@RunWith(TornerexTestRunner.class)
public class SearchJobsTest {
  @Rule public Backend backend = new Backend();

  /**
   * Runs before each test, so every screen starts with a stored current user.
   */
  @Before
  public void signIn() {
    User user = new User();
    user.setId("1001");
    user.setName("Dana Demo");
    user.setSecret("demo-secret-0001");
    UserManager.storeUser(user, true);
  }

  private static List<String> rows(SearchActivity screen) {
    RecyclerView list = screen.findViewById(R.id.suggestion_list);
    List<String> rows = new ArrayList<>();
    if (list.getVisibility() == View.VISIBLE) {
      // The adapter holds spans; toString drops their styling, so the rows compare as plain text.
      for (SpannableString row : ((SuggestionListAdapter) list.getAdapter()).getSuggestions()) {
        rows.add(row.toString());
      }
    }
    return rows;
  }

  @Test
  public void theUsersRecentAndThePopularTermsShowThenSuggestionsForWhatIsTyped() {
    SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
    Backend.waitFor(() -> !rows(screen).isEmpty());
    // The order checked here puts headphones first and leather wallet second; weekender bag only
    // needs to appear somewhere in the list.
    assertEquals("headphones", rows(screen).get(0));
    assertEquals("leather wallet", rows(screen).get(1));
    assertTrue(rows(screen).contains("weekender bag"));

    Toolbar toolbar = screen.findViewById(R.id.toolbar);
    SearchView field = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    // Passing false sets the text without submitting it, so only the suggestion lookup runs and no
    // search starts.
    field.setQuery("head", false);
    // A suggestion row for typed text ends with its label, as in "headphones Popular search".
    Backend.waitFor(() -> rows(screen).contains("headphones Popular search"));
  }

  @Test
  public void aQueryShowsItsLotsAndAnEmptyOneKeepsTheLastQuery() {
    Intent search = new Intent(RuntimeEnvironment.getApplication(), CatalogSearchResultsActivity.class)
        .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "bag");
    CatalogSearchResultsActivity screen = Robolectric.buildActivity(CatalogSearchResultsActivity.class, search).setup().get();
    RecyclerView grid = screen.findViewById(android.R.id.list);
    Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
    // Looks through the recorded requests for a search.json call whose text contains the query.
    assertTrue(backend.server.getStore().getRequests().stream().anyMatch(r -> r.contains("search.json") && r.contains("bag")));

    // Copies the first intent but replaces the query with an empty string; this activity is only
    // set up and is not kept.
    Robolectric.buildActivity(CatalogSearchResultsActivity.class, new Intent(search).putExtra(SearchManager.QUERY, "")).setup();
    // SearchParameterManager is reached through getInstance, so the earlier query, bag, is still
    // stored after the empty one.
    assertEquals("bag", SearchParameterManager.getInstance().getParameter("query"));
  }
}
