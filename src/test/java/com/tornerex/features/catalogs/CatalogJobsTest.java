/*
 * Opens CatalogActivity through an intent carrying a catalog id, then checks the product grid
 * against the requests that the server store records. pagesAsked turns each recorded retrieve
 * request for one catalog into its page number, so the tests can compare which pages were asked
 * for and in what order. The tests cover paging that stops, a card bound again to a product
 * without an image, the spinner of an empty catalog, and the refresh pill shown after an
 * OnDealEnded event is posted on the default EventBus.
 */
package com.tornerex.features.catalogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.features.catalogs.event.OnDealEnded;
import com.tornerex.features.catalogs.widget.CatalogProductCardView;
import com.tornerex.features.lots.LotScreens;
import com.tornerex.models.catalogs.Catalog;
import java.util.List;
import java.util.stream.Collectors;
import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A catalog's products, opened as the catalog screen opens them: pages, and a deal that ends. */
@RunWith(TornerexTestRunner.class)
public class CatalogJobsTest {
  @Rule public Backend backend = new Backend();

  /**
   * setup() drives the activity through create, start and resume, so the grid's first load is
   * already under way when this returns.
   */
  private static CatalogActivity open(String catalogId) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class)
        .putExtra(LotsCatalogGridFragment.argCatalogId, catalogId);
    return Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
  }

  /**
   * A request such as catalogs/c-new/retrieve.json?page=2 maps to "2". A matching request without
   * a page parameter is kept whole, because replaceAll leaves a string that does not match
   * unchanged.
   */
  private List<String> pagesAsked(String catalogId) {
    return backend.server.getStore().getRequests().stream()
        .filter(r -> r.contains("catalogs/" + catalogId + "/retrieve.json"))
        .map(r -> r.replaceAll(".*[?&]page=(\\d+).*", "$1")).collect(Collectors.toList());
  }

  @Test
  public void theProductsComePageByPageUntilAnEmptyPage() {
    CatalogActivity screen = open("c-new");
    RecyclerView grid = screen.findViewById(android.R.id.list);
    // Waits for the first products and for page 2 to have been asked for, since the grid asks for
    // the next page on its own.
    Backend.waitFor(() -> grid.getAdapter().getItemCount() >= 5 && pagesAsked("c-new").contains("2"));

    // Scrolls to the end; the expected [1, 2] shows that no third page is asked for afterwards.
    grid.scrollBy(0, 5000);
    Backend.waitFor(() -> true);
    assertEquals("[1, 2]", pagesAsked("c-new").toString());
  }

  @Test
  public void aCardBoundAgainToAProductWithoutAnImageDropsTheImageItShowed() {
    CatalogActivity screen = open("c-new");
    RecyclerView grid = screen.findViewById(android.R.id.list);
    Backend.waitFor(() -> grid.getAdapter().getItemCount() >= 5 && pagesAsked("c-new").contains("2"));
    CatalogProductCardView card = null;
    // Takes the first child that is a product card. The loop has no bound, so it relies on the
    // earlier wait having laid out at least one card.
    for (int i = 0; card == null; i++) {
      card = grid.getChildAt(i) instanceof CatalogProductCardView ? (CatalogProductCardView) grid.getChildAt(i) : null;
    }
    ImageView image = card.findViewById(R.id.picassoImageView);
    // The image must first show a loaded bitmap, or the later check could pass without any image
    // ever having been set.
    LotScreens.waitWithClock(() -> image.getDrawable() instanceof BitmapDrawable);

    // The product JSON has no image field, so binding it must clear the bitmap left by the
    // previous product.
    card.bind(new Gson().fromJson("{\"id\": 9, \"lot_id\": 9, \"price\": \"$5.00\"}", Catalog.Product.class), false);
    LotScreens.waitWithClock(() -> true);

    assertFalse(image.getDrawable() instanceof BitmapDrawable);
  }

  @Test
  public void anEmptyCatalogDoesNotLeaveTheSpinnerUp() {
    // An empty lot_ids list gives a catalog with no products.
    backend.server.getStore().setDocument("catalogs", "{\"groups\": [{\"name\": \"Only\", \"catalogs\": ["
        + "{\"id\": \"c-empty\", \"key\": \"empty\", \"title\": \"Empty\", \"lot_ids\": []}]}]}");
    CatalogActivity screen = open("c-empty");
    RecyclerView grid = screen.findViewById(android.R.id.list);
    View progress = ((View) grid.getParent()).findViewById(R.id.progress);
    // Page 1 must have been asked for before the spinner is checked, or a spinner that was never
    // shown would pass trivially.
    Backend.waitFor(() -> pagesAsked("c-empty").contains("1"));

    Backend.waitFor(() -> progress.getVisibility() != View.VISIBLE);
    // The grid stays visible even with no items.
    assertEquals(View.VISIBLE, grid.getVisibility());
  }

  /**
   * A card posts OnDealEnded once its deal is over (its timer runs only for the catalog chosen in
   * Browse, which no screen of this version hosts): the grid offers the refresh pill, and the pill
   * loads the catalog again from its first page.
   */
  @Test
  public void aDealThatEndsShowsTheRefreshPillWhichLoadsTheCatalogAgain() {
    CatalogActivity screen = open("c-deals");
    RecyclerView grid = screen.findViewById(android.R.id.list);
    View pill = screen.findViewById(R.id.refresh_pill);
    Backend.waitFor(() -> grid.getAdapter().getItemCount() >= 4);
    // The pill starts hidden, so its later visibility comes from the posted event alone.
    assertFalse(pill.getVisibility() == View.VISIBLE);

    EventBus.getDefault().post(new OnDealEnded());
    Backend.waitFor(() -> pill.getVisibility() == View.VISIBLE);
    // Counts the page requests made so far, so that only the requests made after the tap are
    // searched for page 1.
    int asked = pagesAsked("c-deals").size();
    pill.performClick();
    // The grid may still be asking for its next page as the pill is tapped: page 1 is asked again.
    Backend.waitFor(() -> {
      List<String> pages = pagesAsked("c-deals");
      // With 2 requests recorded before the tap, the sublist starts at index 2. Math.min keeps
      // that start within the list's size.
      return pages.subList(Math.min(asked, pages.size()), pages.size()).contains("1")
          && grid.getAdapter().getItemCount() >= 4;
    });
    // The reload hides the pill again.
    assertTrue(pill.getVisibility() != View.VISIBLE);
  }
}
