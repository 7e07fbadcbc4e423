/*
 * Lays out a RefineListAdapterV2 in a RecyclerView on a blank activity and checks its row order
 * and tap routing. The two applied filters fill the first rows and the three facet names follow.
 * Each tap reaches the listener with the filter's or the facet's own index, not the row position.
 */
package com.tornerex.older;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.adapters.RefineListAdapterV2;
import com.tornerex.models.search.Filter;
import com.tornerex.test.fragments.BlankActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The refine list's rule: applied filters first (each removable), then the facets to pick from. */
@RunWith(TornerexTestRunner.class)
public class OlderRefineListTest {

  @Test
  public void filtersComeFirstAndTapsNameTheFacetOrFilter() {
    BlankActivity host = Robolectric.buildActivity(BlankActivity.class).setup().get();
    List<String> taps = new ArrayList<>();
    RecyclerView list = new RecyclerView(host);
    list.setLayoutManager(new LinearLayoutManager(host));
    list.setAdapter(new RefineListAdapterV2(
        new ArrayList<>(Arrays.asList(new Filter("color", "Color", "olive", "Olive"), new Filter("brand", "Brand", "nw", "Northwind"))),
        Arrays.asList("Color", "Brand", "Size"),
        new RefineListAdapterV2.RefineListAdapterListener() {
          @Override public void onFacetSelected(int facetIndex) { taps.add("facet " + facetIndex); }
          @Override public void onFilterSelected(int position) { taps.add("filter " + position); }
        }));
    ((ViewGroup) host.findViewById(android.R.id.content)).addView(list, new ViewGroup.LayoutParams(480, 2000));
    list.measure(0, 0);
    list.layout(0, 0, 480, 2000);

    // Two filters plus three facets give five rows: positions 0 and 1 are filters, positions 2 to
    // 4 are facets.
    assertEquals(5, list.getChildCount());
    assertEquals("Color: Olive", ((TextView) list.getChildAt(0).findViewById(R.id.current_refine_text)).getText().toString());
    assertEquals("Size", ((TextView) list.getChildAt(4).findViewById(R.id.refine_detail_list_option_title)).getText().toString());
    // The remove button on row 1 reports filter 1. The tap on row 3, the second facet row, reports
    // facet 1, because facet indexes start after the filters (3 - 2 = 1).
    list.getChildAt(1).findViewById(R.id.current_refine_remove).performClick();
    list.getChildAt(3).performClick();
    assertEquals(Arrays.asList("filter 1", "facet 1"), taps);
  }
}
