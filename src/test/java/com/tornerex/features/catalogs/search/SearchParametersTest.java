/*
 * Checks the shared SearchParameterManager instance directly, with no screen. The second test
 * follows its request cycle: getParametersAndResetResult hands out the current parameters and
 * clears the stored result, updateParameters reports whether a request is needed, and
 * setSearchResult stores the answer that makes the same parameters need none.
 */
package com.tornerex.features.catalogs.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tornerex.TornerexTestRunner;
import com.tornerex.models.search.SearchResultV2;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules of the search parameters the search screens share: what is stored, and when a search
 * needs a new request.
 */
@RunWith(TornerexTestRunner.class)
public class SearchParametersTest {

  @Test
  public void anEmptyQueryIsRefusedAndTheLastOneStaysAndLeavingTheCatalogDropsItsId() {
    SearchParameterManager search = SearchParameterManager.getInstance();
    search.addParameter("query", "lamp");
    search.addParameter("query", "");
    assertEquals("lamp", search.getParameter("query"));

    search.addParameter("catalog_id", "c-home");
    search.removeParameter("catalog_id");
    assertNull(search.getParameter("catalog_id"));
  }

  @Test
  public void theSameParametersWithTheirResultHereNeedNoRequestUntilTheResultIsReset() {
    SearchParameterManager search = SearchParameterManager.getInstance();
    search.addParameter("query", "mug");
    HashMap<String, String> parameters = search.getParametersAndResetResult();
    // No result is stored yet, so even these parameters need a request.
    assertTrue(search.updateParameters(parameters));
    search.setSearchResult(new SearchResultV2());

    // An equal copy with a stored result needs no request. Setting page to 2 makes the parameters
    // differ, so a request is needed again.
    assertFalse(search.updateParameters(new HashMap<>(parameters)));
    parameters.put("page", "2");
    assertTrue(search.updateParameters(parameters));

    search.setSearchResult(new SearchResultV2());
    // Resetting the result makes the unchanged parameters need a request once more.
    search.getParametersAndResetResult();
    assertTrue(search.updateParameters(parameters));
  }
}
