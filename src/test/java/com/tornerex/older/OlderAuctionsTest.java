package com.tornerex.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.activities.AuctionLotListPagerActivity;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.SlotsActivity;
import com.tornerex.assets.AssetManager;
import com.google.gson.JsonObject;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.widget.slot.AuctionSlotView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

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

  /** The older home on its Auctions page, signed in, with the slots laid out. */
  private static NavigationActivity openAuctionsPage(Backend backend) {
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
    return home;
  }

  /** The stand-alone auctions list points at the catalogs tab with an active banner, once a day. */
  @Test
  public void theCatalogBannerShowsOnceADay() {
    OlderGeneration.signIn(backend, "demo@shop.example");
    JsonObject assets = TornerexRestApi.instance.getAssets();
    JsonObject banner = new JsonObject();
    banner.addProperty("text", "Catalog week");
    banner.addProperty("color", 0x3366CC);
    banner.addProperty("until", "2099-01-01T00:00:00+0000");
    assets.add("catalog_banner", banner);
    AssetManager.getInstance().load(assets);
    // the framework's "today" runs on Robolectric's clock: set it to the wall clock, as on a device
    android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());

    ActivityController<SlotsActivity> list = Robolectric.buildActivity(SlotsActivity.class).setup();
    PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(shown != null && shown.isShowing());

    list.pause().resume();
    assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
  }

  @Test
  public void auctionsPageShowsTheLiveAuctions() {
    NavigationActivity home = openAuctionsPage(backend);
    RecyclerView list = home.findViewById(R.id.slots_list);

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

  @Test
  public void tappingALiveLotOpensTheAuctionsLotPagerOnItAndPagesToTheNextUpcomingLot() throws Exception {
    // the backend's variants, which turn similar lots on: a tap fetches the lot, then opens the pager
    OlderGeneration.releaseBuild();
    NavigationActivity home = openAuctionsPage(backend);
    RecyclerView list = home.findViewById(R.id.slots_list);
    for (int i = 0; i < list.getChildCount(); i++) {
      if (list.getChildAt(i) instanceof AuctionSlotView) {
        // the first live slot: auction 1's live lot
        ((AuctionSlotView) list.getChildAt(i)).lotImage.performClick();
        break;
      }
    }
    Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
    Intent intent = shadowOf(home).getNextStartedActivity();
    assertEquals(AuctionLotListPagerActivity.class.getName(), intent.getComponent().getClassName());

    AuctionLotListPagerActivity pager = Robolectric.buildActivity(AuctionLotListPagerActivity.class, intent).setup().get();
    ViewPager pages = pager.findViewById(R.id.lot_list_pager);
    Backend.waitFor(() -> shownTitle(pager).equals("Canvas Weekender Bag") && pages.getAdapter().getCount() > 1);
    pager.onOptionsItemSelected(new RoboMenuItem(R.id.next));
    Backend.waitFor(() -> shownTitle(pager).equals("Wireless Over-Ear Headphones"));
    assertTrue(backend.server.getStore().getRequests().contains("GET auctions/1/upcoming_lots.json"));
  }

  /** The lot title on the page the pager shows. */
  private static String shownTitle(AuctionLotListPagerActivity pager) {
    for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
      if (fragment.isMenuVisible() && fragment.getView() != null) {
        return ((TextView) fragment.getView().findViewById(R.id.lot_details_lot_title)).getText().toString();
      }
    }
    return "";
  }
}
