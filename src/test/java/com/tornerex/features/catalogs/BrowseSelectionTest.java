/*
 * Checks how BrowseViewModel picks a group and a catalog once its live data is filled from the
 * Backend rule's server. Each test builds a fresh view model and waits until getLiveData holds a
 * value before asserting, because the selection only exists after the load answers. The third test
 * also replaces the catalogs document and makes the next navigation request fail, to cover a group
 * with a single catalog and a failed load.
 */
package com.tornerex.features.catalogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules of browse's selection: which group and catalog it shows once the groups come from the
 * backend stand-in.
 */
@RunWith(TornerexTestRunner.class)
public class BrowseSelectionTest {
  /**
   * The rule exposes the server whose store and failures the third test changes.
   */
  @Rule public Backend backend = new Backend();

  @Test
  public void theFirstGroupAndItsFirstCatalogAreShownAndEachGroupKeepsItsChoice() {
    BrowseViewModel browse = new BrowseViewModel();
    Backend.waitFor(() -> browse.getLiveData().getValue() != null);

    assertEquals("Featured", browse.getSelectedGroup().getName());
    assertEquals("c-deals", browse.getSelectedItem().getId());
    assertTrue(browse.hasMultipleCatalogs());

    browse.selectGroup(1);
    assertEquals("c-electronics", browse.getSelectedItem().getId());
    // Picks the third catalog of the second group, c-home. Switching to group 0 and back then
    // shows that each group remembers its own choice rather than returning to its first catalog.
    browse.setSelectedItem(browse.getSelectedGroup().getCatalogs().get(2));
    browse.selectGroup(0);
    assertEquals("c-deals", browse.getSelectedItem().getId());
    browse.selectGroup(1);
    assertEquals("c-home", browse.getSelectedItem().getId());
  }

  @Test
  public void aCatalogAskedForBeforeTheGroupsComeIsShownWithItsGroup() {
    BrowseViewModel browse = new BrowseViewModel();
    // Asked for before the load finishes, so the view model must hold the id and then resolve it
    // to its group, Categories, once the groups arrive.
    browse.setSelectedCatalogId("c-fashion");
    Backend.waitFor(() -> browse.getLiveData().getValue() != null);

    assertEquals("Categories", browse.getSelectedGroup().getName());
    assertEquals("c-fashion", browse.getSelectedItem().getId());
  }

  @Test
  public void aGroupWithOneCatalogHasNoFilterAndAFailedLoadSelectsNothing() {
    backend.server.getStore().setDocument("catalogs", "{\"groups\": [{\"name\": \"Only\", \"catalogs\": ["
        + "{\"id\": \"c-one\", \"key\": \"one\", \"title\": \"One\", \"lot_ids\": [101]}]}]}");
    BrowseViewModel browse = new BrowseViewModel();
    Backend.waitFor(() -> browse.getLiveData().getValue() != null);
    assertFalse(browse.hasMultipleCatalogs());

    // Only the next request for the navigation document fails, with status 500; the first view
    // model already holds its data.
    backend.server.failNext("catalogs/navigation.json", 500, "Catalogs are resting.");
    BrowseViewModel failed = new BrowseViewModel();
    Backend.waitFor(() -> failed.getLiveData().getValue() != null);
    // A failed load still sets live data, which carries the server's message instead of groups,
    // and no group is selected.
    assertEquals(null, failed.getSelectedGroup());
    assertEquals("Catalogs are resting.", failed.getLiveData().getValue().getErrorResponse().getError());
  }
}
