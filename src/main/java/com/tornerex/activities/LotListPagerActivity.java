/*
 * Pages through lots with a ViewPager, either an auction's upcoming lots or a catalog's lots, as
 * chosen by the lot list type. onCreate restores ids from the intent or saved state, builds the
 * pager adapter and starts the first server fetch. onResume subscribes to the matching provider's
 * observable and onPause unsubscribes, so batches arrive only while the screen is resumed. Each
 * batch is added to the adapter and the pager returns to the lot whose id is kept in lotId. Page
 * changes cancel any pending impression; goToPage and each catalog batch schedule a new one, sent
 * three seconds later unless cancelled first.
 */
package com.tornerex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.viewpager.widget.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.tornerex.adapters.LotFragmentStatePagerAdapter;
import com.tornerex.application.TornerexApplication;
import com.tornerex.fragments.LotDetailsFragment;
import com.tornerex.impressions.ImpressionObject;
import com.tornerex.impressions.ImpressionObject.CatalogImpressionObject;
import com.tornerex.impressions.ImpressionsService;
import com.tornerex.models.Lot;
import com.tornerex.models.current.CatalogProvider;
import com.tornerex.models.current.UpcomingLotsProvider;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.Logger;
import com.tornerex.utils.RetrofitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LotListPagerActivity extends PubNubBoundActivity {
    /**
     * Key in both the intent and the saved bundle for the boolean that is passed to the adapter
     * only together with an alert source.
     */
    public static final String CATALOG_PERFORMANCE_KEY = LotListPagerActivity.class.getName() + "perfomance.catalog";
    ViewPager viewPager;
    LotFragmentStatePagerAdapter pagerAdapter;
    String auctionId;
    Lot activeLot;
    /**
     * Id of the lot to show; after each batch the pager moves back to it, or to page 0 when it
     * isn't found.
     */
    String lotId;
    /**
     * Re-read from the intent extra whenever the catalog is subscribed or paged; impressions need
     * it to parse as a long.
     */
    String catalogId;
    private String viewSource;
    LotListType lotListType;
    private HashMap<String, String> alertSource;
    private boolean performanceCatalog;
    private Subscription upcomingSubscription;
    private Subscription catalogSubscription;
    /**
     * Last impression built by logImpression; the delayed runnable sends whatever this holds when
     * it fires.
     */
    ImpressionObject impression;
    private boolean useAdapterTitle = false;
    /**
     * True until the first page callback, so that first callback isn't logged as viewing another
     * lot.
     */
    boolean firstPage = true;

    /**
     * fetchLots handles only UPCOMING and CATALOG; DEFAULT makes it throw on resume.
     */
    public enum LotListType {
        UPCOMING,
        CATALOG,
        //add more as they are needed
        DEFAULT
    }

    /**
     * Main-thread handler used to delay impressionRunnable; page changes, goToPage and onPause
     * remove pending posts first.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Sends the stored impression when the delay ends; if none was ever built, it logs an error
     * instead.
     */
    private Runnable impressionRunnable = new Runnable() {
        @Override
        public void run() {
            if (LotListPagerActivity.this.impression != null) {
                ImpressionsService.addImpression(LotListPagerActivity.this, LotListPagerActivity.this.impression);
            } else {
                AnalyticsUtil.logError("Called impression runnable before impression object created");
            }
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void b(int position) {
            LotListPagerActivity.this.handler.removeCallbacks(LotListPagerActivity.this.impressionRunnable);
            if (LotListPagerActivity.this.firstPage) {
                LotListPagerActivity.this.firstPage = false;
            } else {
                AnalyticsUtil.log(getClass().getSimpleName() + ": viewing another lot");
            }
            LotListPagerActivity.this.updateTitle();
            switch (LotListPagerActivity.this.lotListType) {
                case UPCOMING:
                    // Upcoming lists start a fetch for the auction only when pagerAdapter.b() is
                    // 0.
                    if (LotListPagerActivity.this.pagerAdapter.b() == 0) {
                        AnalyticsUtil.log("Auction ID in LotListPagerActivity: " + LotListPagerActivity.this.auctionId);
                        UpcomingLotsProvider.Instance.fetchFromServer(LotListPagerActivity.this.auctionId);
                        break;
                    }
                    break;
                case CATALOG:
                    Logger.d("onPageSelected position = " + position);
                    // A catalog page is requested when b() minus (position + 1) is below 10: with
                    // b() = 30, position 20 gives 9 and fetches, position 19 gives 10 and does
                    // not.
                    if (LotListPagerActivity.this.pagerAdapter.b() - (position + 1) < 10) {
                        LotListPagerActivity.this.catalogId = LotListPagerActivity.this.getIntent().getStringExtra("com.tornerex.catalog_id");
                        CatalogProvider.getInstance(LotListPagerActivity.this.catalogId).getNextPageFromServer();
                        break;
                    }
                    break;
            }
            // Kept current so saved state and the next batch return to the lot now on screen.
            LotListPagerActivity.this.lotId = LotListPagerActivity.this.pagerAdapter.getLotId(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903087);
        // A fresh start reads every value from intent extras; recreation reads the same keys from
        // the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            this.auctionId = getIntent().getStringExtra("com.tornerex.auction_id");
            this.activeLot = (Lot) getIntent().getParcelableExtra("com.tornerex.active_lot");
            this.lotId = getIntent().getStringExtra("com.tornerex.lot_id");
            this.catalogId = getIntent().getStringExtra("com.tornerex.catalog_id");
            this.viewSource = getIntent().getStringExtra("com.tornerex.view_source");
            this.lotListType = (LotListType) getIntent().getSerializableExtra("com.tornerex.lot_list_type");
            this.alertSource = (HashMap) getIntent().getSerializableExtra("com.tornerex.alert_source");
            this.performanceCatalog = getIntent().getBooleanExtra(CATALOG_PERFORMANCE_KEY, false);
        } else {
            this.auctionId = savedInstanceState.getString("com.tornerex.auction_id");
            this.activeLot = (Lot) savedInstanceState.getParcelable("com.tornerex.active_lot");
            this.lotId = savedInstanceState.getString("com.tornerex.lot_id");
            this.catalogId = savedInstanceState.getString("com.tornerex.catalog_id");
            this.viewSource = savedInstanceState.getString("com.tornerex.view_source");
            this.lotListType = (LotListType) savedInstanceState.getSerializable("com.tornerex.lot_list_type");
            this.alertSource = (HashMap) savedInstanceState.getSerializable("com.tornerex.alert_source");
            this.performanceCatalog = savedInstanceState.getBoolean(CATALOG_PERFORMANCE_KEY);
        }
        // The type drives adapter setup, fetching and titles, so a missing type fails at once.
        if (this.lotListType == null) {
            throw new RuntimeException("Must specify type of lot list");
        }
        // An alert source selects the constructor that also takes the performance-catalog flag;
        // without one that flag isn't passed.
        if (this.alertSource != null) {
            this.pagerAdapter = new LotFragmentStatePagerAdapter(getSupportFragmentManager(), this.viewSource, this.lotListType, this.performanceCatalog, this.alertSource);
        } else {
            this.pagerAdapter = new LotFragmentStatePagerAdapter(getSupportFragmentManager(), this.viewSource, this.lotListType);
        }
        this.viewPager = (ViewPager) findViewById(2131755249);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this.pageChangeListener);
        List<Lot> lots;
        switch (this.lotListType) {
            case UPCOMING:
                // Upcoming: fetch only when b() is 0; the results arrive later through
                // subscribeUpcoming.
                if (this.pagerAdapter.b() == 0) {
                    AnalyticsUtil.log("Auction ID: " + this.auctionId);
                    UpcomingLotsProvider.Instance.fetchFromServer(this.auctionId);
                    break;
                }
                break;
            case CATALOG:
                // Catalog: lots left in the application cache are taken once and removed. If
                // present they fill the pager at once, opening on lotId or page 0; otherwise the
                // first page is requested from the server.
                lots = (List) TornerexApplication.getCache("com.tornerex.lots");
                TornerexApplication.removeCache("com.tornerex.lots");
                if (lots == null) {
                    AnalyticsUtil.log("Catalog ID: " + this.catalogId);
                    CatalogProvider.getInstance(this.catalogId).getInitialPageFromServer();
                    break;
                } else {
                    this.pagerAdapter.addItems(lots);
                    int position = this.pagerAdapter.indexOfLotId(this.lotId);
                    if (position == -1) {
                        position = 0;
                    }
                    this.viewPager.setCurrentItem(position, false);
                    updateTitle();
                    break;
                }
        }
        // Regardless of list type, these two view sources also start an upcoming-lots fetch for
        // the auction.
        if (this.viewSource.equals("active-lot") || this.viewSource.equals("upcoming-lots")) {
            UpcomingLotsProvider.Instance.fetchFromServer(this.auctionId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unsubscribes in onPause, so provider updates reach the pager only while
        // resumed.
        fetchLots();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(2131886082, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case 16908332:
                finish();
                handled = true;
                break;
            case 2131755922:
                // Steps back one page, wrapping from page 0 to b() - 1; with b() = 5, page 0 goes
                // to 4.
                int position = this.viewPager.getCurrentItem() - 1;
                if (position < 0) {
                    position = this.pagerAdapter.b() - 1;
                }
                goToPage(position);
                handled = true;
                break;
            case 2131755258:
                // Steps forward one page, wrapping past b() - 1 to 0; with b() = 5, page 4 goes to
                // 0.
                int finalPosition = this.viewPager.getCurrentItem() + 1;
                if (finalPosition > this.pagerAdapter.b() - 1) {
                    finalPosition = 0;
                }
                goToPage(finalPosition);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void openLot(Lot lot, String viewSource) {
        // A lot already in the pager is shown by paging to it; otherwise a LotActivity is started
        // with its id and title.
        int position = this.pagerAdapter.indexOfLotId(lot.getId());
        if (position == -1) {
            startActivity(LotActivity.createIntent(this, null, lot.getId(), lot.getTitle().toString(), viewSource, 0));
        } else {
            goToPage(position);
        }
    }

    /**
     * Cancels the pending impression, pages with animation, passes the position to the primary
     * fragment, which must be a LotDetailsFragment or the cast throws, then refreshes the title
     * and schedules an impression.
     */
    public void goToPage(int position) {
        Logger.d("View page size is - " + this.viewPager.getChildCount());
        this.handler.removeCallbacks(this.impressionRunnable);
        this.viewPager.setCurrentItem(position, true);
        ((LotDetailsFragment) this.pagerAdapter.getPrimaryFragment()).setSimilarLotsPosition(position);
        updateTitle();
        logImpression(position);
    }

    /**
     * The lot id and catalog id must parse as longs; a parse failure or other exception is logged
     * and nothing is scheduled.
     */
    private void logImpression(int position) {
        try {
            long time = System.currentTimeMillis();
            long adId = Long.valueOf(this.pagerAdapter.getLotId(position));
            if (this.catalogId != null) {
                this.impression = new CatalogImpressionObject(time, adId, "lot", Long.valueOf(this.catalogId), position, this.viewPager.getChildCount());
            } else {
                AnalyticsUtil.logError("Lot list pager activity should only be displayed with a catalog");
            }
            this.handler.removeCallbacks(this.impressionRunnable);
            // Removing before posting keeps at most one pending post, firing 3000 ms after the
            // latest call.
            this.handler.postDelayed(this.impressionRunnable, 3000L);
        } catch (Exception e) {
            AnalyticsUtil.logException(e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Prefers the lot id at the current page and falls back to lotId when the adapter returns
        // null.
        String fragmentLotId = this.pagerAdapter.getLotId(this.viewPager.getCurrentItem());
        outState.putString("com.tornerex.lot_id", fragmentLotId == null ? this.lotId : fragmentLotId);
        outState.putString("com.tornerex.catalog_id", this.catalogId);
        outState.putString("com.tornerex.auction_id", this.auctionId);
        outState.putString("com.tornerex.view_source", this.viewSource);
        outState.putParcelable("com.tornerex.active_lot", this.activeLot);
        outState.putSerializable("com.tornerex.lot_list_type", this.lotListType);
        outState.putSerializable("com.tornerex.alert_source", this.alertSource);
        outState.putBoolean(CATALOG_PERFORMANCE_KEY, this.performanceCatalog);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the adapter before the default handling.
        pagerAdapter.dispatchActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // Stops both subscriptions and any pending impression, so nothing updates or reports while
        // paused.
        super.onPause();
        unsubscribeUpcoming();
        unsubscribeCatalog();
        handler.removeCallbacks(impressionRunnable);
    }

    /**
     * With useAdapterTitle false the title is a string resource formatted with the 1-based page
     * and b(): page index 2 with b() = 12 gives arguments 3 and 12. When b() is 0 the title is
     * empty.
     */
    final void updateTitle() {
        if (this.useAdapterTitle) {
            setTitle(this.pagerAdapter.c(this.viewPager.getCurrentItem()));
        } else {
            switch (this.lotListType) {
                default:
                    if (this.pagerAdapter.b() > 0) {
                        setTitle(getString(2131296760, new Object[]{Integer.valueOf(this.viewPager.getCurrentItem() + 1), Integer.valueOf(this.pagerAdapter.b())}));
                        return;
                    } else {
                        setTitle("");
                        return;
                    }
            }
        }
    }

    /**
     * Picks the provider subscription for the list type; DEFAULT throws here.
     */
    private void fetchLots() {
        switch (this.lotListType) {
            case UPCOMING:
                subscribeUpcoming();
                return;
            case CATALOG:
                subscribeCatalog();
                return;
            default:
                throw new RuntimeException("Do not know how to handle this type of LotListType: " + this.lotListType.name());
        }
    }

    private void subscribeCatalog() {
        // Catalog batches keep updating the pager until onPause; each is added, the pager returns
        // to lotId or page 0, and an impression is scheduled for that page.
        this.catalogId = getIntent().getStringExtra("com.tornerex.catalog_id");
        this.catalogSubscription = AndroidObservable.a(this, CatalogProvider.getInstance(this.catalogId).getObservable()).b(Schedulers.c()).a(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Lot>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Errors are handed to RetrofitUtil; after onError this observer receives no more
                // batches.
                RetrofitUtil.handleError(e);
            }

            @Override
            public void onNext(List<Lot> lots) {
                Logger.d("UpcomingLotsProvider did its thing");
                // Copies the emitted list before handing it to the adapter.
                List<Lot> lotList = new ArrayList<>(lots.size());
                for (Lot lot : lots) {
                    lotList.add(lot);
                }
                LotListPagerActivity.this.pagerAdapter.addItems(lotList);
                int position = LotListPagerActivity.this.pagerAdapter.indexOfLotId(LotListPagerActivity.this.lotId);
                if (position == -1) {
                    position = 0;
                }
                LotListPagerActivity.this.viewPager.setCurrentItem(position, false);
                LotListPagerActivity.this.updateTitle();
                LotListPagerActivity.this.logImpression(position);
            }
        });
    }

    private void unsubscribeCatalog() {
        // After this the field is null, so later calls do nothing until the next subscribe.
        if (this.catalogSubscription != null && !this.catalogSubscription.isUnsubscribed()) {
            this.catalogSubscription.unsubscribe();
            this.catalogSubscription = null;
        }
    }

    private void subscribeUpcoming() {
        // Upcoming lots are taken from one emission only: onNext ends the subscription itself.
        this.upcomingSubscription = AndroidObservable.a(this, UpcomingLotsProvider.Instance.getObservable()).b(Schedulers.a()).a(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Lot>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                RetrofitUtil.handleError(e);
            }

            @Override
            public void onNext(List<Lot> lots) {
                List<Lot> lotList = new ArrayList<>(lots.size());
                // While b() is 0, the active lot is placed first, ahead of the fetched lots.
                if (LotListPagerActivity.this.pagerAdapter.b() == 0) {
                    lotList.add(LotListPagerActivity.this.activeLot);
                }
                for (Lot lot : lots) {
                    lotList.add(lot);
                }
                AnalyticsUtil.log("lotList size: " + lotList.size());
                LotListPagerActivity.this.pagerAdapter.addItems(lotList);
                int position = LotListPagerActivity.this.pagerAdapter.indexOfLotId(LotListPagerActivity.this.lotId);
                if (position == -1) {
                    position = 0;
                }
                AnalyticsUtil.log("Current item position: " + position);
                LotListPagerActivity.this.viewPager.setCurrentItem(position, false);
                LotListPagerActivity.this.updateTitle();
                LotListPagerActivity.this.unsubscribeUpcoming();
            }
        });
    }

    final void unsubscribeUpcoming() {
        if (this.upcomingSubscription != null && !this.upcomingSubscription.isUnsubscribed()) {
            this.upcomingSubscription.unsubscribe();
            this.upcomingSubscription = null;
        }
    }
}
