package com.tornerex.features.lots;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Paging between lots: LotListPagerActivity started with its lot ids and the lot to show first.
 */
@RunWith(TornerexTestRunner.class)
public class LotListPagerTest {
  @Rule public Backend backend = new Backend();

  private ActivityController<LotListPagerActivity> controller;

  @Before
  public void signIn() {
    LotScreens.signIn(false);
  }

  @After
  public void close() {
    if (controller != null) {
      controller.pause().stop().destroy();
    }
  }

  private LotListPagerActivity open(long lotId, long... lotIds) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), LotListPagerActivity.class)
        .putExtra(LotListPagerActivity.LOT_IDS_EXTRA, lotIds)
        .putExtra("com.tornerex.lot_id", lotId)
        .putExtra("com.tornerex.catalog_id", "c-1")
        .putExtra("com.tornerex.view_source", "catalog");
    controller = Robolectric.buildActivity(LotListPagerActivity.class, intent).setup();
    return controller.get();
  }

  /** The title on the page the pager shows. */
  private static String shownTitle(LotListPagerActivity activity) {
    ViewPager pager = activity.findViewById(R.id.lot_list_pager);
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      View view = fragment.getView();
      if (fragment.isMenuVisible() && view != null) {
        return LotScreens.text(view, R.id.lot_details_lot_title);
      }
    }
    return "";
  }

  @Test
  public void pagesBetweenLots() {
    LotListPagerActivity activity = open(102, 101, 102, 103);
    ViewPager pager = activity.findViewById(R.id.lot_list_pager);
    assertEquals(1, pager.getCurrentItem());
    Backend.waitFor(() -> shownTitle(activity).equals("Wireless Over-Ear Headphones"));

    activity.onOptionsItemSelected(new RoboMenuItem(R.id.next));
    assertEquals(2, pager.getCurrentItem());
    Backend.waitFor(() -> shownTitle(activity).equals("Slim Leather Wallet"));

    activity.onOptionsItemSelected(new RoboMenuItem(R.id.previous));
    activity.onOptionsItemSelected(new RoboMenuItem(R.id.previous));
    assertEquals(0, pager.getCurrentItem());
    Backend.waitFor(() -> shownTitle(activity).equals("Canvas Weekender Bag"));
  }

  @Test
  public void arrowsWrapAroundAndAnUnknownLotStartsAtTheFirstPage() {
    LotListPagerActivity activity = open(999, 101, 102, 103);
    ViewPager pager = activity.findViewById(R.id.lot_list_pager);
    assertEquals(0, pager.getCurrentItem());

    activity.onOptionsItemSelected(new RoboMenuItem(R.id.previous));
    assertEquals(2, pager.getCurrentItem());
    activity.onOptionsItemSelected(new RoboMenuItem(R.id.next));
    assertEquals(0, pager.getCurrentItem());
  }
}
