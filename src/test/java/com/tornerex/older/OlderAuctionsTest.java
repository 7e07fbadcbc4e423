package com.tornerex.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.assets.AssetManager;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.widget.slot.AuctionSlotView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The older home's Auctions page, opened as the program opens it: the live auctions the backend
 * serves to a signed-in user, one card each.
 */
@RunWith(TornerexTestRunner.class)
public class OlderAuctionsTest {
  private final Backend backend = new Backend();
  @Rule public final RuleChain rules = RuleChain.outerRule(backend).around(new OlderGeneration());

  @Test
  public void auctionsPageShowsTheLiveAuctions() {
    OlderGeneration.signIn(backend, "demo@shop.example");
    // The older splash loads the assets before it opens the home.
    AssetManager.getInstance().load(TornerexRestApi.instance.getAssets());
    NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class,
        NavigationActivity.createAuctionsIntent(RuntimeEnvironment.getApplication(), null, null)).setup().get();
    RecyclerView list = home.findViewById(R.id.slots_list);
    Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 20000);

    List<String> retail = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      if (list.getChildAt(i) instanceof AuctionSlotView) {
        retail.add(((TextView) list.getChildAt(i).findViewById(R.id.active_lot_retail_price_lb)).getText().toString());
      }
    }
    // the seed's three live slots, each showing its lot's retail price
    assertEquals(retail.toString(), 3, retail.size());
    for (String text : retail) {
      assertTrue(text, text.startsWith("Retail $"));
    }
    assertTrue(backend.server.getStore().getRequests().toString(),
        backend.server.getStore().getRequests().toString().contains("slots/groups.json"));
    assertEquals(View.GONE, home.findViewById(R.id.slots_progress_bar).getVisibility());
  }
}
