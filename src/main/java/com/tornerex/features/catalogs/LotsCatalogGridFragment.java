/*
 * Shows one catalog's products as a paged staggered grid, logs how users interact with it and
 * tracks product impressions. Pages are requested through serviceManager and arrive as Catalog
 * events; their products are appended to CatalogAdapter while the endless scroll listener advances
 * the page count. A sticky OnCatalogSelected event decides whether this grid is the active one. If
 * it is, visible cards are highlighted and a half-second timer logs a product once it has stayed
 * fully visible for more than three seconds; otherwise, and on pause, the timer stops and the
 * highlighting clears. Card, buy-now and reminder taps send a catalog_click event before handing
 * off.
 */
package com.tornerex.features.catalogs;

import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tornerex.R;
import com.tornerex.activities.RefineActivity;
import com.tornerex.analytics.AnalyticsEvent;
import com.tornerex.analytics.THAnalytics;
import com.tornerex.analytics.THAnalyticsSource;
import com.tornerex.analytics.THAnalyticsView;
import com.tornerex.base.BaseRVStaggeredGridFragment;
import com.tornerex.features.catalogs.event.OnCatalogSelected;
import com.tornerex.features.catalogs.event.OnDealEnded;
import com.tornerex.features.catalogs.widget.CatalogProductCardView;
import com.tornerex.features.catalogs.widget.OneTimeNotice;
import com.tornerex.features.lots.ILotCardView;
import com.tornerex.features.lots.LotActivity;
import com.tornerex.features.lots.LotCardOnClickListener;
import com.tornerex.managers.AssetManager;
import com.tornerex.models.catalogs.Catalog;
import com.tornerex.models.lots.Lot;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LotsCatalogGridFragment extends BaseRVStaggeredGridFragment {
    public static final String className = LotsCatalogGridFragment.class.getName();

    public static final String argLotId = className + ".arg.lotId";
    public static final String argCatalogId = className + ".arg.catalogId";
    public static final String argCatalogGroupName = className + "arg.catalogGroupName";

    /**
     * Created by createAdapter and set to null in onDestroyView, which is why
     * getFullyVisiblePositions and startImpressionTimer check it before use.
     */
    private CatalogAdapter adapter;
    /**
     * Pill shown when a deal ends; tapping it reloads the catalog from the first page.
     */
    private TextView refreshPill;
    /**
     * Read from the arguments in onActivityCreated; the Catalog event handler, the screen name and
     * the analytics events all use it after that.
     */
    String catalogId;

    private String catalogGroupName;

    // Product parent id -> time it became fully visible. Checked twice a second; an
    // impression is recorded once a product has stayed visible for more than 3 seconds.
    private Map<Long, Long> impressionTimes = new ConcurrentHashMap<Long, Long>();

    /**
     * Scratch set filled during one recordVisibleImpressions pass and cleared at its end; it is
     * used to drop timers for products no longer in view.
     */
    private Set<Long> visibleParentIds = new HashSet<>();
    /**
     * Reused as the return value of getFullyVisiblePositions, so a set a caller holds is cleared
     * and refilled by the next call.
     */
    private Set<Integer> visiblePositions = new HashSet<>();

    /**
     * Read by impressionRunnable to decide whether to post itself again.
     */
    private boolean impressionTimerActive;

    /**
     * Opens the catalog without a target lot; -1 is the no-lot marker that newInstanceForLot
     * checks.
     */
    public static LotsCatalogGridFragment newInstance(@NonNull String catalogId) {
        return newInstanceForLot(catalogId, null, -1);
    }

    public static LotsCatalogGridFragment newInstanceForLot(@NonNull String catalogId, @Nullable String groupName, long lotId) {
        LotsCatalogGridFragment lotGridFragment = new LotsCatalogGridFragment();
        Bundle args = new Bundle();
        args.putString(argCatalogGroupName, groupName);
        // The lot id is stored only when given, so onCatalogRecieved's getLong default of -1 means
        // no lot.
        if (lotId != -1L) {
            args.putLong(argLotId, lotId);
        }
        args.putString(argCatalogId, catalogId);
        lotGridFragment.setArguments(args);

        return lotGridFragment;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The adapter is kept across calls, and a new one is built only after onDestroyView has
        // cleared the field. The fragment acts as the card click listener, and the adapter
        // receives lot actions so that reminder changes update its rows.
        if (adapter == null) {
            adapter = new CatalogAdapter();
            adapter.setLotCardClickListener(this);
            setLotActionListener(adapter);
            adapter.notifyDataSetChanged();
        }
        return adapter;
    }

    @Override
    protected String getScreenName() {
        // Joins the catalog source name and the catalog id with an underscore; the result is also
        // passed to LotActivity as the source it was opened from.
        return THAnalyticsSource.CATALOG.getSource() + "_" + catalogId;
    }

    @Override
    protected String getAlertSource() {
        return THAnalyticsView.BROWSE.getView();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets onOptionsItemSelected receive the up button.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_catalog_lots_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshPill = view.findViewById(R.id.refresh_pill);
        refreshPill.setOnClickListener(this::onRefreshClicked);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();

        catalogId = args.getString(argCatalogId);
        catalogGroupName = args.getString(argCatalogGroupName);
        // Runs after the arguments are read, so a title given to the six-argument newInstance
        // reaches the action bar.
        updateTitle();

        // Skips the fetch when the host is closing or no id was given. The first page number comes
        // from the scroll listener, which adds one to its base count.
        if (getActivity() != null && !getActivity().isFinishing() && !TextUtils.isEmpty(catalogId)) {
            serviceManager.fetchCatalog(catalogId, scrollListener.getPage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the timer here keeps it from posting after the screen leaves the foreground,
        // and the visible cards lose their highlight.
        stopImpressionTimer();
        if (adapter != null) {
            adapter.unhighlightPositions(getVisiblePositions());
        }
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // Clears the items and detaches the adapter before the view goes. Setting the field to
            // null makes createAdapter build a fresh adapter when the view is recreated.
            adapter.clearItems();
        }
        recyclerView.setAdapter(null);
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onCardClicked(ILotCardView lotCardView, Lot lot) {
        if (getActivity().isFinishing()) {
            return;
        }
        // findPositionByLotId matches only products, so a non-negative position always holds a
        // Catalog.Product. A tapped card counts as an impression without the three-second wait.
        int position = adapter.findPositionByLotId(lot.getId());
        if (position >= 0) {
            recordImpression((Catalog.Product) adapter.getItem(position));
        }

        AnalyticsEvent catalogClick = new AnalyticsEvent("catalog_click");
        catalogClick.putString("product_parent_id", String.valueOf(lot.getProductParentId()));
        catalogClick.putString("target", "lot-show");
        catalogClick.putString("catalog_id", catalogId);
        THAnalytics.INSTANCE.track(catalogClick);

        // Passes the catalog id and the screen name so the lot screen knows where it was opened
        // from.
        startActivity(LotActivity.createIntentFromSource(getActivity(), lot.getId(), lot.getTitle(),
                catalogId, getScreenName()));
    }

    @Override
    public void onBuyNowClicked(View view, ILotCardView lotCardView, Lot lot) {
        AnalyticsEvent catalogClick = new AnalyticsEvent("catalog_click");
        catalogClick.putString("product_parent_id", String.valueOf(lot.getProductParentId()));
        catalogClick.putString("target", "buy-it-now");
        catalogClick.putString("catalog_id", catalogId);
        THAnalytics.INSTANCE.track(catalogClick);
        // Analytics is sent first, then the base class handles the tap.
        super.onBuyNowClicked(view, lotCardView, lot);
    }

    @Override
    public void onReminderClicked(View view, ILotCardView lotCardView, Lot lot) {
        AnalyticsEvent catalogClick = new AnalyticsEvent("catalog_click");
        // The target reflects the state before the tap: a lot that already has an alert is having
        // its reminder removed.
        catalogClick.putString("target", (lot.hasAlert() ? "destroy-reminder" : "create-reminder"));
        catalogClick.putString("product_parent_id", String.valueOf(lot.getProductParentId()));
        catalogClick.putString("catalog_id", catalogId);
        THAnalytics.INSTANCE.track(catalogClick);
        super.onReminderClicked(view, lotCardView, lot);
    }

    @SuppressWarnings("unused")
    public void onRefreshClicked(View view) {
        // Replaces the old scroll listener and the page count it held, so the fetch below starts
        // paging again from the new listener.
        recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = createScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.scrollToPosition(0);
        // The items are cleared and the grid is hidden behind the progress bar until
        // onCatalogRecieved shows it again.
        adapter.clearItems();
        refreshPill.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        serviceManager.fetchCatalog(catalogId, scrollListener.getPage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onDealEnded(OnDealEnded event) {
        // Only reveals the pill; the reload waits for the user to tap it.
        refreshPill.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCatalogRecieved(Catalog catalog) {
        // Catalog events reach every subscriber, so payloads for other catalog ids are dropped
        // here.
        if (!catalogId.equals(catalog.getCatalogId())) {
            return;
        }
        // When a scroll listener exists and the payload is empty, paging is marked finished and
        // the grid is only revealed. Otherwise the page count advances, when there is a listener,
        // and the products are appended.
        boolean firstPayload = scrollListener != null;
        if (catalog.getProducts().isEmpty() && firstPayload) {
            scrollListener.setEndOfData();
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            if (firstPayload) {
                scrollListener.incrementPage();
            }
            adapter.addItems(catalog.getProducts());
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // When found, the lot is scrolled to. When absent, it is opened directly. Either way
            // the argument is removed so this happens only once.
            long lotId = getArguments().getLong(argLotId, -1);
            if (lotId >= 0) {
                int position = adapter.findPositionByLotId(lotId);
                if (position >= 0) {
                    recyclerView.post(() -> scrollToPosition(position));
                    getArguments().remove(argLotId);
                } else {
                    startActivity(LotActivity.createIntent(getActivity(), lotId, null, getScreenName()));
                    getArguments().remove(argLotId);
                }
            }
        }
    }

    private void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void onServiceResponseError(UUID requestUuid, String message, @Nullable Parcelable extra) {
        // Shows the grid again so a failed fetch does not leave the progress bar covering it.
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        super.onServiceResponseError(requestUuid, message, extra);
    }

    @Override
    protected EndlessStaggeredGridScrollListener createScrollListener() {
        // getPage adds one to the base listener's count, and onLoadMore ignores nextPage in favour
        // of that value; for example, a base count of 2 requests page 3.
        return new EndlessStaggeredGridScrollListener(layoutManager) {
            @Override
            public int getPage() {
                return super.getPage() + 1;
            }

            @Override
            public void onLoadMore(int nextPage) {
                serviceManager.fetchCatalog(catalogId, getPage());
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button is always consumed here: it pops one back-stack entry when there is one
        // and does nothing otherwise.
        if (item.getItemId() == android.R.id.home) {
            // If there's anything in the back stack, go to it.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Holds either a product card or a one-time notice; only the field for the constructor used is
     * set, and the other stays null.
     */
    static class CatalogViewHolder extends RecyclerView.ViewHolder {
        @Nullable CatalogProductCardView productCard;
        @Nullable OneTimeNotice oneTimeNotice;

        CatalogViewHolder(CatalogProductCardView itemView) {
            super(itemView);
            this.productCard = itemView;
        }

        CatalogViewHolder(OneTimeNotice oneTimeNotice) {
            super(oneTimeNotice);
            this.oneTimeNotice = oneTimeNotice;
            // Full-span params stretch the notice across every column of the staggered grid
            // instead of filling one cell.
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            this.oneTimeNotice.setLayoutParams(layoutParams);
        }
    }

    /**
     * items holds products and notice objects together: view type 1 means a Catalog.Product and 0
     * means anything else. The highlighting flag applies to the whole adapter, so it affects every
     * card bound while it is set.
     */
    public static class CatalogAdapter extends RecyclerView.Adapter<CatalogViewHolder> implements BaseRVStaggeredGridFragment.OnLotAction, OneTimeNotice.OnOneTimeNoticeCloseListener {
        private LotCardOnClickListener lotCardClickListener;
        private List<Object> items = new ArrayList<>();
        private boolean highlighting;

        CatalogAdapter() {
        }

        @Override
        public CatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any non-zero type builds a product card; type 0 inflates the notice layout.
            if (viewType != 0) {
                return new CatalogViewHolder(new CatalogProductCardView(parent.getContext()));
            } else {
                OneTimeNotice notice =
                        (OneTimeNotice) LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.catalogs_notice_item, parent, false);
                return new CatalogViewHolder(notice);
            }
        }

        public void onBindViewHolder(CatalogViewHolder catalogHolder, int position) {
            switch(catalogHolder.getItemViewType()) {
                case 0:
                    // The adapter listens for the notice closing so that it can drop that row.
                    catalogHolder.oneTimeNotice.setListener(this);
                    break;
                case 1:
                    Catalog.Product product = (Catalog.Product) items.get(position);
                    // Cards are bound with the current highlighting flag, so rows rebound after a
                    // highlight change pick up the new state.
                    catalogHolder.productCard.bind(product, highlighting);
                    catalogHolder.productCard.setLotCardClickListener(lotCardClickListener);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public @Nullable
        Object getItem(int position) {
            // Positions outside the list, such as -1 or one past the end, give null instead of
            // throwing.
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        @Override
        public void onViewRecycled(CatalogViewHolder holder) {
            // Only product rows have a card to refresh; notice holders have a null productCard.
            if (holder.getItemViewType() == 1) {
                holder.productCard.refresh();
            }
        }

        @Override
        public int getItemViewType(int position) {
            Object o = items.get(position);
            if (o instanceof Catalog.Product) {
                return 1;
            }
            return 0;
        }

        @Override
        public void onClose() {
            // Removes the first item, the row the notice is expected to occupy, under the same
            // lock the other list changes use.
            synchronized(items) {
                items.remove(0);
                notifyItemRemoved(0);
            }
        }

        public int findPositionByLotId(long lotId) {
            // Linear scan that returns the first product with this lot id, or -1 when none matches
            // or the list is empty.
            for (int i = 0; i < items.size(); i++) {
                Object object = items.get(i);
                if (object instanceof Catalog.Product) {
                    Catalog.Product product = (Catalog.Product) object;
                    if (product.getLotId() == lotId) {
                        return i;
                    }
                }
            }
            return -1;
        }

        @Override
        public void onLotAction(Lot lot) {
            int position = findPositionByLotId(lot.getId());
            if (position >= 0) {
                Catalog.Product product = (Catalog.Product) items.get(position);
                // The lot's alerts count is a long and is narrowed to int for the product;
                // notifyItemChanged then rebinds the card.
                product.setReminderCount(Long.valueOf(lot.getAlertsCount()).intValue());
                product.setAlert(lot.hasAlert());
                synchronized(items) {
                    items.set(position, product);
                }
                notifyItemChanged(position);
            }
        }

        void setLotCardClickListener(LotCardOnClickListener listener) {
            this.lotCardClickListener = listener;
        }

        void addItems(List<Catalog.Product> products) {
            int start;
            synchronized(items) {
                // start is read before the add, so the insert notice covers exactly the new rows:
                // 20 existing items plus 10 new products report positions 20 to 29.
                start = items.size();
                items.addAll(products);
            }
            notifyItemRangeInserted(start, products.size());
        }

        public void clearItems() {
            synchronized(items) {
                items.clear();
            }
            notifyDataSetChanged();
        }

        private void highlightPositions(Set<Integer> positions) {
            // The flag is set first so the rebinds triggered below see it. Positions equal to
            // NO_POSITION (-1), which the layout manager reports for a span with nothing visible,
            // are skipped.
            highlighting = true;
            for (Integer viewPosition : positions) {
                if (viewPosition == RecyclerView.NO_POSITION) {
                    continue;
                }
                notifyItemChanged(viewPosition);
            }
        }

        private void unhighlightPositions(Set<Integer> positions) {
            // Same as highlightPositions, but it clears the flag before rebinding.
            highlighting = false;
            for (Integer viewPosition : positions) {
                if (viewPosition == RecyclerView.NO_POSITION) {
                    continue;
                }
                notifyItemChanged(viewPosition);
            }
        }
    }

    /**
     * Collects the first and last visible position of each span, not the positions between them:
     * two spans reporting first 0, 1 and last 6, 7 give {0, 1, 6, 7}. Passing null lets the layout
     * manager allocate the arrays.
     */
    private Set<Integer> getVisiblePositions() {
        Set<Integer> viewPositions = new HashSet<>();
        if (layoutManager != null) {
            int[] startPositions = layoutManager.findFirstVisibleItemPositions(null);
            for (int position: startPositions) {
                viewPositions.add(position);
            }

            int[] endPositions = layoutManager.findLastVisibleItemPositions(null);
            for (int position: endPositions) {
                viewPositions.add(position);
            }
        }
        return viewPositions;
    }

    /**
     * Returns the whole range from the smallest first fully visible position to the largest last
     * one, skipping -1 entries: spans reporting first {4, 5} and last {9, 10} give 4 to 10. When
     * no span reports a first position, it stays Integer.MAX_VALUE and the range is empty.
     */
    private Set<Integer> getFullyVisiblePositions() {
        if (layoutManager == null || adapter == null || adapter.getItemCount() == 0) {
            visiblePositions.clear();
            return visiblePositions;
        }

        int[] visibleViewPositions = layoutManager.findFirstCompletelyVisibleItemPositions(null);
        int firstPosition = Integer.MAX_VALUE;
        for (int position: visibleViewPositions) {
            if (position != -1 && firstPosition > position) {
                firstPosition = position;
            }
        }

        visibleViewPositions = layoutManager.findLastCompletelyVisibleItemPositions(null);
        int lastPosition = 0;
        for (int position : visibleViewPositions) {
            if (position != -1 && lastPosition < position) {
                lastPosition = position;
            }
        }

        visiblePositions.clear();
        for (int i = firstPosition; i <= lastPosition; i++) {
            visiblePositions.add(i);
        }
        return visiblePositions;
    }

    private void recordVisibleImpressions() {
        // A product's clock starts on the first tick that finds it fully visible and not yet
        // recorded, and a later tick more than 3000 ms on records it. For example, a product first
        // seen at 0 ms is logged on the tick near 3500 ms, since 3000 is not more than 3000.
        Set<Integer> quorumPositions = getFullyVisiblePositions();
        for (Integer position : quorumPositions) {
            Object item = adapter.getItem(position);
            if (item == null || !(item instanceof Catalog.Product)) {
                continue;
            }
            Catalog.Product productToken = (Catalog.Product) item;
            visibleParentIds.add(productToken.getProductParentId());
            Long startTime = impressionTimes.get(productToken.getProductParentId());
            if (startTime != null) {
                if (DateTimeUtil.nowMillis() - startTime > 3000) {
                    recordImpression(productToken);
                }
            } else if (!productToken.getHasImpression()) {
                impressionTimes.put(productToken.getProductParentId(), DateTimeUtil.nowMillis());
            }
        }

        // Timers for products that left full view are dropped, so scrolling away and back restarts
        // the three seconds. Removing entries while iterating keySet is allowed on a
        // ConcurrentHashMap.
        for (Long id : impressionTimes.keySet()) {
            if (!visibleParentIds.contains(id)) {
                impressionTimes.remove(id);
            }
        }

        visibleParentIds.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onCatalogSelected(OnCatalogSelected event) {
        // Group names match when both are null or when they are equal ignoring case, and the
        // catalog id must also match ignoring case. As a sticky subscription it also receives the
        // last posted event when it registers.
        if ((catalogGroupName == null ? event.getGroupName() == null : catalogGroupName.equalsIgnoreCase(event.getGroupName()))
                && catalogId.equalsIgnoreCase(event.getCatalogId())) {
            startImpressionTimer();
            adapter.highlightPositions(getVisiblePositions());
        } else {
            stopImpressionTimer();
            adapter.unhighlightPositions(getVisiblePositions());
        }
    }

    private void startImpressionTimer() {
        if (adapter == null || layoutManager == null) {
            return;
        }
        // Records once at once, then every 500 ms. Any pending run is removed first, so repeated
        // starts do not queue two runs.
        recordVisibleImpressions();
        impressionTimerActive = true;
        recyclerView.removeCallbacks(impressionRunnable);
        recyclerView.postDelayed(impressionRunnable, 500);
    }

    private void stopImpressionTimer() {
        impressionTimerActive = false;
        // Clearing the flag also keeps a run that is already executing from posting itself again.
        recyclerView.removeCallbacks(impressionRunnable);
    }

    private Runnable impressionRunnable = new Runnable() {
        @Override
        public void run() {
            recordVisibleImpressions();
            if (impressionTimerActive) {
                recyclerView.postDelayed(impressionRunnable, 500);
            } else {
                stopImpressionTimer();
            }
        }
    };

    private void recordImpression(Catalog.Product product) {
        // Nothing is logged unless the product_parent_impressions feature flag is on.
        if (!AssetManager.isFeatureEnabled("product_parent_impressions")) {
            return;
        }

        if (product.getHasImpression()) {
            return;
        }

        // The product is marked before tracking, so it is logged once even though later timer
        // ticks keep finding it past three seconds.
        product.setHasImpression(true);

        AnalyticsEvent impression = new AnalyticsEvent("catalog_impression");
        impression.putString("product_parent_id", String.valueOf(product.getProductParentId()));
        impression.putString("catalog_id", catalogId);
        THAnalytics.INSTANCE.track(impression);
    }

    // The older screens' entry (catalog list, older homes).

    public static final String TAG = className;
    /**
     * Argument key for the action-bar title, read by updateTitle.
     */
    public static final String argTitle = className + ".arg.title";

    /**
     * A catalog by its id (or its key when there is no id), with the title the action bar shows
     * and the name of the catalog group it was opened from. This grid loads every catalog the same
     * way, so the group's position and the performance flag change nothing here.
     */
    public static LotsCatalogGridFragment newInstance(String id, String key, String title, String filter, Integer filterIndex, boolean performance) {
        // Uses the key when the id is empty, and passes filter as the group name that
        // onCatalogSelected compares against.
        LotsCatalogGridFragment fragment = newInstanceForLot(TextUtils.isEmpty(id) ? key : id, filter, -1);
        // getArguments is non-null here because newInstanceForLot always sets a bundle.
        fragment.getArguments().putString(argTitle, title);
        return fragment;
    }

    /**
     * Shows the catalog's title (given to the 6-argument newInstance) in the host's action bar.
     */
    public void updateTitle() {
        // Does nothing when there is no title or when the host has no support action bar.
        String title = getArguments() == null ? null : getArguments().getString(argTitle);
        if (title != null && getActivity() instanceof AppCompatActivity
                && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Searches this catalog for its facets and opens the refine screen with them.
     */
    public void loadRefineSearch() {
        HashMap<String, String> params = new HashMap<>();
        params.put("catalog_id", catalogId);
        // The search runs on the io scheduler and its result is handled on the main thread.
        TornerexRestApi.instance.searchWithParametersFromRx(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The fragment may be detached by the time the result arrives, so both the
                    // success and error paths check the activity first.
                    if (getActivity() != null) {
                        startActivity(RefineActivity.createCatalogIntent(getActivity(), false, result.getFacets(), catalogId, result.getText()));
                    }
                }, error -> {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.msg_error_refine_facets, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
