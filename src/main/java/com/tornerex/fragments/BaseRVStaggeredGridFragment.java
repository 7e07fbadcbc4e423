/*
 * Shows lots in a staggered grid of cards and turns card taps into REST calls that set or remove
 * an alert or start a Buy Now. The UUID of each call is mapped to its lot in pendingLots, and
 * onServiceStarted and onServiceError look that UUID up, act on the lot and drop the entry. Alert
 * changes are broadcast and caught by a receiver that is registered between onResume and onPause,
 * which hands them to the alert change listener; in LotAdapter that listener swaps in the changed
 * lot and redraws its cell. Subclasses supply the adapter and a source tag, and may supply an
 * endless scroll listener that asks for more pages near the end of the list.
 */
package com.tornerex.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.core.app.ActivityCompat;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.tornerex.Config;
import com.tornerex.activities.LotActivity;
import com.tornerex.THApplication;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.ProgressDialogFragment;
import com.tornerex.interfaces.ILotCardView;
import com.tornerex.listener.LotCardOnClickListener;
import com.tornerex.models.Lot;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.receivers.ReminderStatusUpdateReciever;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.SharedPreferencesUtil;
import com.tornerex.widgets.LotCardView;
import com.tornerex.widgets.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BaseRVStaggeredGridFragment extends BaseFragment implements LotCardOnClickListener {

    /**
     * Set in onActivityCreated from createLayoutManager, before the scroll listener is created.
     */
    protected StaggeredGridLayoutManager layoutManager;
    protected EndlessStaggeredGridScrollListener scrollListener;

    protected boolean alertsEnabled;
    /**
     * Package-private so the view injector can assign them; they are null until onViewCreated runs
     * the injection.
     */
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Maps the UUID returned by each REST call to the lot it concerns. It is filled by the click
     * handlers and emptied one entry at a time as the start or error callback for that UUID
     * arrives.
     */
    protected ArrayMap<UUID, Object> pendingLots;

    private RecyclerView.Adapter adapter;
    private OnAlertChangeListener alertChangeListener;

    public interface OnAlertChangeListener {
      void onAlertChanged(Lot lot);
    }

    /**
     * Passes each broadcast lot to notifyAlertChanged, including the lots broadcast from
     * onServiceStarted after an alert call succeeds.
     */
    private ReminderStatusUpdateReciever statusReceiver = new ReminderStatusUpdateReciever() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyAlertChanged((Lot) intent.getParcelableExtra(ReminderStatusUpdateReciever.EXTRA_LOT));
        };
    };


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the map exists before any click handler or service callback can use it.
        pendingLots = new ArrayMap<>();
        setHasOptionsMenu(true);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before either view is used, because it assigns recyclerView and progressBar
        // from the layout.
        ButterKnife.inject(this, view);
        if (Config.isAutomationFlavor()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup is skipped when the activity is gone or finishing, which leaves layoutManager,
        // scrollListener and adapter null.
        if (getActivity() != null && !getActivity().isFinishing()) {
            layoutManager = createLayoutManager();
            recyclerView.setLayoutManager(layoutManager);
            // Created after layoutManager so a subclass can hand that manager to its listener. The
            // default returns null, and then no scroll listener is added.
            scrollListener = createScrollListener();
            if (scrollListener != null) {
                recyclerView.addOnScrollListener(scrollListener);
            }
            adapter = createAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            // With no item animator, notifyItemChanged rebinds a cell in place without an
            // animation.
            recyclerView.setItemAnimator(null);
            recyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(), 2131427418));
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so alert broadcasts reach this grid only while it
        // is resumed.
        ReminderStatusUpdateReciever.register(getContext(), statusReceiver);
    }

    @Override public void onPause() {
        super.onPause();
        ReminderStatusUpdateReciever.unregister(getContext(), statusReceiver);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listener added in onActivityCreated; nothing is removed when
        // createScrollListener returned null.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onServiceStarted(UUID requestUuid, String action, Parcelable requestItem) {
        // Only answers to requests this fragment started are handled; all other callbacks are
        // ignored here.
        if (pendingLots.containsKey(requestUuid)) {
            switch (action) {
                // For Buy Now the start callback carries the invoice, so the progress dialog from
                // onBuyNowClick is closed and checkout begins with that invoice.
                case "post_buy_now_step_now":
                    DialogUtils.dismissDialog(getFragmentManager(), ProgressDialogFragment.className);

                    Invoice invoice = (Invoice) requestItem;
                    PaymentsUtil.startCheckout(getActivity(), invoice, "Buy Now");
                    break;
                case "post_lot_alert":
                    // The stored lot is changed in place and then broadcast. For example, a lot
                    // with 3 alerts becomes hasAlert true with 4 alerts.
                    Lot lot = (Lot) pendingLots.get(requestUuid);
                    AnalyticsUtil.trackAlertSuccess(getSourceTag() + "-card");

                    lot.setHasAlert(true);
                    lot.setAlertsCount(lot.getAlertsCount() + 1);

                    ReminderStatusUpdateReciever.broadcast(getContext(), lot);
                    break;
                case "post_lot_alert_destroy":
                    // Mirrors the create case: a lot with 4 alerts becomes hasAlert false with 3
                    // alerts.
                    lot = (Lot) pendingLots.get(requestUuid);

                    lot.setHasAlert(false);
                    lot.setAlertsCount(lot.getAlertsCount() - 1);

                    ReminderStatusUpdateReciever.broadcast(getContext(), lot);
                    break;
            }
            // Removed after every action, including ones not listed above, so each UUID is handled
            // at most once.
            pendingLots.remove(requestUuid);
        }
    }

    @Override public void onServiceError(UUID requestUuid, String action, Parcelable errorItem) {
        if (pendingLots.containsKey(requestUuid)) {
            switch (action) {
                case "post_buy_now_step_now":
                    DialogUtils.dismissDialog(getFragmentManager(), ProgressDialogFragment.className);
                    ErrorResponse response = (ErrorResponse) errorItem;

                    // When the response needs no default handling, a dialog shows the server
                    // message, or a string built from the lot title if that message is empty;
                    // otherwise the base class handles the error.
                    if (!response.needsDefaultHandling()) {
                        String message = response.getMessage();
                        Lot lot = (Lot) pendingLots.get(requestUuid);
                        if (TextUtils.isEmpty(message)) {
                            message = getString(2131296459, lot.getTitle());
                        }

                        AlertDialogFragment.newInstance(getString(2131296458), message).setPositiveButton(getString(2131296823))
                                .show(getFragmentManager(), AlertDialogFragment.CLASS_NAME);
                    } else {
                        super.onServiceError(requestUuid, action, errorItem);
                    }
                    break;
                // Failed alert calls go to the base handling, and the lot keeps its old flags
                // because they change only on success.
                default:
                    super.onServiceError(requestUuid, action, errorItem);
            }
            pendingLots.remove(requestUuid);
        } else {
            super.onServiceError(requestUuid, action, errorItem);
        }
    }

    @Override
    public void onLotClick(ILotCardView lotCardview, Lot lot) {
        // Does nothing when alerts are disabled in preferences. Otherwise a tap toggles the alert:
        // a lot that has one gets a delete request, a lot without one gets a create request, and
        // the lot waits in pendingLots under the returned UUID.
        if (!SharedPreferencesUtil.isAlertsDisabled()) {
            String lotId = lot.getId();

            if (lot.hasAlert()) {
                AnalyticsUtil.log("Destroy alert for Lot: " + lotId);

                // The id is parsed as a long, so a non-numeric id throws NumberFormatException
                // before any request is sent.
                UUID uuid = getRestServiceManager().deleteLotAlert(Long.parseLong(lotId));
                pendingLots.put(uuid, lot);
            } else {
                AnalyticsUtil.log("Set alert for Lot: " + lotId);

                AnalyticsUtil.trackAlertRequest(getSourceTag() + "-card");
                UUID uuid = getRestServiceManager().postLotAlert(Long.parseLong(lotId), 0L, "card", getSourceTag());
                pendingLots.put(uuid, lot);
            }
        }
    }

    @Override
    public void onBuyNowClick(ILotCardView lotCardView, Lot lot) {
        if (lot.canBuyNow()) {
            // The non-cancelable dialog stays up until onServiceStarted or onServiceError
            // dismisses it for this request.
            ProgressDialogFragment.builder().setCancelable(false).setMessage(2131296742).show(getFragmentManager(), ProgressDialogFragment.className);
            UUID uuid = getRestServiceManager().buyNow(lot.getId(), getSourceTag());
            pendingLots.put(uuid, lot);
        } else {
            AnalyticsUtil.log("BN not available on current lot");
        }
    }

    @Override
    public void onReminderClick(ILotCardView lotCardView, Lot lot) {
        // Caches the card's current drawable under a fixed key before it opens the lot screen; if
        // there is no drawable, that is logged and the screen still opens.
        if (!getActivity().isFinishing()) {
            if (lotCardView.getLotImageView().getDrawable() != null) {
                THApplication.cacheDrawable("lot_details:image", lotCardView.getLotImageView().getDrawable());
            } else {
                AnalyticsUtil.log("Aborting - adding a null image to the cache");
            }
            Intent intent = LotActivity.createSlotIntent(getActivity(), null, null, lot, lot.getId(), null, getSourceTag());
            ActivityCompat.startActivity(getActivity(), intent, null);
        }
    }

    public void setAlertChangeListener(OnAlertChangeListener listener) {
        alertChangeListener = listener;
    }

    /**
     * A null lot from the broadcast is logged and dropped; any other lot goes to the listener set
     * through setAlertChangeListener.
     */
    protected void notifyAlertChanged(Lot lot) {
        if (lot != null) {
            alertChangeListener.onAlertChanged(lot);
        } else {
            AnalyticsUtil.log("lot card shouldn't be empty");
        }
    }

    protected abstract RecyclerView.Adapter createAdapter();

    /**
     * The default gives no paging; subclasses override this to load more items on scroll.
     */
    protected EndlessStaggeredGridScrollListener createScrollListener() {
        return null;
    }

    /**
     * The column count comes from an integer resource. The gap strategy lets the manager move
     * items between columns to close gaps left by cells of different heights.
     */
    protected StaggeredGridLayoutManager createLayoutManager() {
        int numberOfColumns = getResources().getInteger(2131558407);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(numberOfColumns,
                StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        return layoutManager;
    }

    protected abstract String getSourceTag();

    /**
     * Asks for the next page when the user nears the end of the list. loading stays true from one
     * onLoadMore call until the item count grows, so only one page is requested at a time.
     * currentPage changes only through nextPage, so onLoadMore gets the same page number until the
     * subclass calls it, and markEndReached stops all further requests.
     */
    public static abstract class EndlessStaggeredGridScrollListener extends RecyclerView.OnScrollListener {

        final BaseRVStaggeredGridFragment fragment;
        private StaggeredGridLayoutManager layoutManager;
        private int previousItemCount;
        private boolean loading;
        /**
         * How close, in items, the first visible position may come to the end before a load
         * starts.
         */
        private int visibleThreshold = 5;
        private boolean endReached;
        private int currentPage;

        public EndlessStaggeredGridScrollListener(BaseRVStaggeredGridFragment fragment, StaggeredGridLayoutManager layoutManager) {
            this.fragment = fragment;
            this.layoutManager = layoutManager;
        }

        @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int totalItemCount = layoutManager.getItemCount();
            int childCount = recyclerView.getChildCount();
            // Passing null makes the manager allocate an array with one entry per span.
            int[] firstVisibleItems = layoutManager.findFirstVisibleItemPositions(null);

            // A pending load ends once the item count is larger than the count recorded when it
            // began. If a load adds no items, loading stays true and no further page is requested.
            if (loading) {
                if (totalItemCount > previousItemCount) {
                    loading = false;
                    previousItemCount = totalItemCount;
                }
            }

            // Reads only the first two spans. Example: 40 items with 10 attached children gives
            // 30, and a furthest first-visible position of 25 gives 25 + 5 = 30, so 30 <= 30 and a
            // load starts.
            if (!endReached && !loading && (totalItemCount - childCount) <= (Math.max
                    (firstVisibleItems[0], firstVisibleItems[1]) + visibleThreshold)) {
                loading = true;
                previousItemCount = totalItemCount;
                onLoadMore(currentPage);
            }
        }

        public abstract void onLoadMore(int page);

        public int getCurrentPage() {
            return currentPage;
        }

        public void nextPage() {
            this.currentPage += 1;
        }

        public void markEndReached() {
            this.endReached = true;
        }
    };

    /**
     * Keeps its own list of lots, which setLots fills by copying, and binds each lot to a card
     * with the shared click listener. As the alert change listener, it swaps in the updated lot.
     */
    public static class LotAdapter extends RecyclerView.Adapter<LotViewHolder> implements BaseRVStaggeredGridFragment.OnAlertChangeListener{
        private List<Lot> lots;
        private Context context;
        private LayoutInflater inflater;
        private LotCardOnClickListener clickListener;

        public LotAdapter(Context context) {
            this.context = context;
            lots = new ArrayList<>();
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public LotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LotViewHolder(inflater.inflate(2130903228, parent, false));
        }

        @Override
        public void onBindViewHolder(LotViewHolder holder, int position) {
            Lot lot = lots.get(position);
            holder.cardView.bindLot(lot, false, false);
            // Set on every bind because holders are reused; the listener must be set through
            // setClickListener before binding for taps to reach the fragment.
            holder.cardView.setLotCardOnClickListener(clickListener);
        }

        @Override public int getItemCount() {
            return lots.size();
        }

        @Override
        public void onAlertChanged(Lot adjustedLot) {
            // Matching uses List.indexOf and so follows Lot.equals; a lot that is not in the list
            // is ignored.
            int startIndex = indexOfLot(adjustedLot);
            if (startIndex >= 0) {
                synchronized (lots) {
                    lots.set(startIndex, adjustedLot);
                }
                notifyItemChanged(startIndex);
            }
        }

        @Override
        public void onViewRecycled(LotViewHolder holder) {
            // Clears the card before its holder is bound to another lot.
            holder.cardView.clear();
        }

        public void setClickListener(LotCardOnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public int indexOfLot(Lot lot) {
            return lots.indexOf(lot);
        }

        public void setLots(List<Lot> lots) {
            // Locks on the list itself, the same lock onAlertChanged uses; setLots also notifies a
            // full data change.
            synchronized (this.lots) {
                this.lots.clear();
                this.lots.addAll(lots);
            }
            notifyDataSetChanged();
        }
    }


    /**
     * The constructor runs the view injection, so cardView is set once the holder is built.
     */
    public static class LotViewHolder extends RecyclerView.ViewHolder {
        LotCardView cardView;

        public LotViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }
}
