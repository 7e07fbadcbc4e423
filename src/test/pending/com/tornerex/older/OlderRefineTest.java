package com.tornerex.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.activities.RefineActivity;
import com.tornerex.activities.RefineDetailActivity;
import com.tornerex.models.SearchResultV2;
import com.tornerex.network.TornerexRestApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The older refine screens: a facet, then one of its values, narrows the search. */
@RunWith(TornerexTestRunner.class)
public class OlderRefineTest {
  public final Backend backend = new Backend();
  @Rule public final RuleChain rules = RuleChain.outerRule(backend).around(new OlderGeneration());

  @Test
  public void aFacetsValueRefinesTheSearch() {
    OlderGeneration.signIn(backend, "demo@shop.example");
    SearchResultV2 bags = TornerexRestApi.instance.searchWithParameters(Collections.singletonMap("q", "bag"));
    RefineActivity refine = Robolectric.buildActivity(RefineActivity.class,
        RefineActivity.createIntent(RuntimeEnvironment.getApplication(), "bag", bags.getFacets(), bags.getTotal())).setup().get();
    RecyclerView facets = refine.findViewById(R.id.refine_list);

    facets.getChildAt(0).performClick();
    Intent detailIntent = Backend.nextStartedActivity();
    RefineDetailActivity detail = Robolectric.buildActivity(RefineDetailActivity.class, detailIntent).setup().get();
    RecyclerView values = detail.findViewById(R.id.refine_detail_list);
    values.getChildAt(0).performClick();
    shadowOf(refine).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

    Backend.waitFor(() -> ((TextView) refine.findViewById(R.id.refine_state)).getText().toString().startsWith("Refined to"));
    assertTrue(backend.server.getStore().getRequests().toString(),
        backend.server.getStore().getRequests().stream().anyMatch(r -> r.startsWith("GET search.json?") && r.contains("color=")));
    assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
  }
}
