/*
 * Pages through lot detail screens, one LotDetailsFragment per lot id from the intent. In auction
 * mode the list is extended with that auction's upcoming lots. lotId is the shared state: it is
 * read from the intent or saved state, updated on each page selection, and used on resume to
 * reselect the page. The adapter is detached in onPause and reattached in onResume, and menu items
 * step through pages with wrap-around. The lifecycle overrides wrap initViews, onStartAndBind and
 * onDestroyAndUnbind in the Embrace SDK Activity hooks only when $_getClassId equals CLASS_ID.
 */
package com.tornerex.features.lots;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.tornerex.R;
import com.tornerex.base.pubnub.PubNubBoundActivity;
import com.tornerex.models.current.UpcomingLotsProvider;
import com.tornerex.models.lots.Lot;
import com.tornerex.utils.RetrofitUtil;

import io.embrace.android.embracesdk.swazzle.callback.android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;

import rx.Subscription;

import timber.log.Timber;

//
// This file has been modified by the Embrace.io Swazzler build plugin.
//
public class LotListPagerActivity extends PubNubBoundActivity {

  private static final String CLASS_NAME = "com.tornerex.features.lots.LotListPagerActivity";
  protected static final String LOT_IDS_EXTRA = CLASS_NAME + ".extra.lot_ids";

  static long CLASS_ID = 222079096L;
  private LotDetailAdapter adapter;
  private String catalogId;
  private long lotId;
  private ViewPager pager;
  private Subscription upcomingLotsSubscription;
  /**
   * Keeps lotId on the lot of the selected page; onStartAndBind relies on it.
   */
  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override public void onPageScrolled(int position,
                                         float positionOffset,
                                         int positionOffsetPixels) {

    }

    @Override public void onPageSelected(int position) {
      lotId = adapter.getLotIdAt(position);
    }

    @Override public void onPageScrollStateChanged(int state) {

    }
  };

  private void initViews(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_lot_list_pager);

    catalogId = getIntent().getStringExtra("com.tornerex.catalog_id");
    String viewSource = getIntent().getStringExtra("com.tornerex.view_source");

    if (savedInstanceState == null) {
      // Without saved state the intent's lot id is used, or -1 if it is absent; indexOfLot never
      // matches -1.
      lotId = getIntent().getLongExtra("com.tornerex.lot_id", -1);
    } else {
      lotId = savedInstanceState.getLong("com.tornerex.lot_id");
    }

    adapter = new LotDetailAdapter(getSupportFragmentManager(), viewSource);
    adapter.setLotIds(getIntent().getLongArrayExtra(LOT_IDS_EXTRA));
    // Auction mode: the auction's upcoming lots, from the backend, follow the given ones.
    String auctionId = getIntent().getStringExtra("com.tornerex.auction_id");
    if (auctionId != null) {
      // Only the first emission is used. The ids are the given ones followed by the upcoming lots'
      // string ids parsed as longs, e.g. given [5, 7] and upcoming "9" and "12" give [5, 7, 9,
      // 12].
      upcomingLotsSubscription = UpcomingLotsProvider.Instance.getObservable().first().subscribe(lots -> {
        long[] given = getIntent().getLongArrayExtra(LOT_IDS_EXTRA);
        long[] ids = Arrays.copyOf(given, given.length + lots.size());
        for (int i = 0; i < lots.size(); i++) {
          ids[given.length + i] = Long.parseLong(lots.get(i).getId());
        }
        adapter.setLotIds(ids);
      }, RetrofitUtil::handleError);
      UpcomingLotsProvider.Instance.fetchFromServer(auctionId);
    }

    pager = findViewById(R.id.lot_list_pager);
    pager.addOnPageChangeListener(pageChangeListener);
  }

  /**
   * Called from onResume. onPause detaches the adapter, so it is attached again here and the pager
   * moves to lotId's page, or to the first page when lotId is not in the list.
   */
  private void onStartAndBind() {
    super.onResume();
    pager.setAdapter(adapter);
    int position = adapter.indexOfLot(lotId);
    position = position == -1 ? 0 : position;

    pager.setCurrentItem(position, false);
    // Calling the listener directly keeps lotId in step with the shown page, for example page 0
    // after the fallback.
    pageChangeListener.onPageSelected(position);
  }

  @Override protected void onPause() {
    super.onPause();
    // The adapter stays detached while paused; onStartAndBind reattaches it.
    pager.setAdapter(null);
  }

  private void onDestroyAndUnbind() {
    // Ends the upcoming-lots subscription so its callback no longer replaces the adapter's ids
    // after destroy.
    if (upcomingLotsSubscription != null) {
      upcomingLotsSubscription.unsubscribe();
    }
    pager.removeOnPageChangeListener(pageChangeListener);
    super.onDestroy();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.activity_lot_list_pager, menu);

    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    int next;
    switch (itemId) {
      case android.R.id.home:
        finish();
        return true;

      case R.id.previous:
        next = pager.getCurrentItem() - 1;
        // Previous and next wrap around: with 4 pages, previous on page 0 goes to 3 and next on
        // page 3 goes to 0.
        setPage(next < 0 ? adapter.getCount() - 1 : next);
        return true;

      case R.id.next:
        next = pager.getCurrentItem() + 1;
        setPage(next > (adapter.getCount() - 1) ? 0 : next);
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  public void openLot(Lot lot, String viewSource) {
    //check if it is in our current collection
    int index = adapter.indexOfLot(lot.getId());
    // Lots outside this pager's list open in their own LotActivity instead of a page.
    if (index == -1) {
      startActivity(LotActivity.createIntent(this, lot.getId(), lot.getTitle(), viewSource));
    } else {
      setPage(index);
    }
  }

  public void setPage(int page) {
    Timber.d("View page size is - %d", pager.getChildCount());
    pager.setCurrentItem(page, true);
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    long currentLotId = adapter.getLotIdAt(pager.getCurrentItem());
    outState.putLong("com.tornerex.lot_id", currentLotId >= 0 ? lotId : currentLotId);
    super.onSaveInstanceState(outState);
  }

  public long $_getClassId() {
    return CLASS_ID;
  }

  @Override
  public void onCreate(Bundle arg) {
    if ($_getClassId() != CLASS_ID) {
      initViews(arg);
      return;
    }
    Activity._preOnCreate(this, arg);
    initViews(arg);
  }

  @Override
  public void onDestroy() {
    if ($_getClassId() != CLASS_ID) {
      onDestroyAndUnbind();
      return;
    }
    onDestroyAndUnbind();
    Activity._postOnDestroy(this);
  }

  @Override
  public void onResume() {
    if ($_getClassId() != CLASS_ID) {
      onStartAndBind();
      return;
    }
    onStartAndBind();
    Activity._postOnResume(this);
  }

  @Override
  public void onStart() {
    if ($_getClassId() != CLASS_ID) {
      super.onStart();
      return;
    }
    Activity._preOnStart(this);
    super.onStart();
  }

  @Override
  public void onStop() {
    if ($_getClassId() != CLASS_ID) {
      super.onStop();
      return;
    }
    super.onStop();
    Activity._postOnStop(this);
  }

  /**
   * Builds each page on demand as a LotDetailsFragment for one lot id, with the activity's
   * catalogId and the view source given at construction.
   */
  private class LotDetailAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Long> lotIds;
    private String viewSource;

    public LotDetailAdapter(FragmentManager fragmentManager, String viewSource) {
      super(fragmentManager);
      this.viewSource = viewSource;
      lotIds = new ArrayList<>();
    }

    @Override public Fragment getItem(int position) {
      return LotDetailsFragment.newInstance(lotIds.get(position), catalogId, viewSource);
    }

    @Override public int getCount() {
      return lotIds.size();
    }

    /**
     * Replaces the list in place and notifies the pager, so the auction result can swap in the
     * longer list after the initial one.
     */
    public void setLotIds(@NonNull long[] ids) {
      synchronized (lotIds) {
        lotIds.clear();
        for (long id : ids) {
          lotIds.add(id);
        }
      }

      notifyDataSetChanged();
    }

    private int indexOfLot(long targetLotId) {
      // Negative ids never match and return -1; otherwise the first matching position is returned,
      // or -1 when none matches.
      if (targetLotId >= 0) {
        int index = 0;
        for (Long lotId : lotIds) {
          if (lotId.equals(targetLotId)) {
            return index;
          }
          index++;
        }
      }
      return -1;
    }

    public long getLotIdAt(int position) {
      return lotIds.get(position);
    }
  }
}
