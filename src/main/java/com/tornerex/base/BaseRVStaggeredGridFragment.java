/*
 * Provides an abstract fragment that shows lot cards in a staggered-grid RecyclerView, plus a
 * reusable lot adapter and an endless-scroll listener. Subclasses supply the adapter and can
 * supply a scroll listener. Both are attached in onActivityCreated, after onViewCreated has found
 * the views. Reminder clicks send service requests and store each request UUID with its lot in
 * pendingRequests. The service success and error callbacks look that lot up, update its alert
 * state and pass it through dispatchLotAction to the registered OnLotAction, such as a LotAdapter,
 * which replaces and redraws the matching row.
 */
package com.tornerex.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tornerex.R;
import com.tornerex.analytics.THInsightsManager;
import com.tornerex.base.dialog.AlertDialogFragment;
import com.tornerex.base.dialog.ProgressDialogFragment;
import com.tornerex.preference.NagPreference;
import com.tornerex.features.lots.ILotCardView;
import com.tornerex.features.lots.LotActivity;
import com.tornerex.features.lots.LotCardOnClickListener;
import com.tornerex.features.lots.widget.LotCardView;
import com.tornerex.features.reminders.dialog.ReminderConfirmationDialog;
import com.tornerex.models.lots.Lot;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.DeviceUtil;
import com.tornerex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

/**
 * Base stuff to help lay foundations for implementing endless scrolling of any sort of content into a RecyclerView
 */
public abstract class BaseRVStaggeredGridFragment extends BaseFragment implements LotCardOnClickListener {

    protected FrameLayout layoutContainer;
    protected RecyclerView recyclerView;
    protected ProgressBar progressBar;
    protected StaggeredGridLayoutManager layoutManager;
    protected EndlessStaggeredGridScrollListener scrollListener;
    /**
     * Maps each outstanding service request UUID to the object it concerns, a Lot in every path
     * shown. Response callbacks use it to skip requests this fragment did not issue and to recover
     * the lot, and the entry is removed once its response is handled.
     */
    protected ArrayMap<UUID, Object> pendingRequests;

    /**
     * Receives each lot whose alert state changed. It must be set through setLotActionListener
     * before a reminder response arrives, because dispatchLotAction calls it directly.
     */
    private OnLotAction lotActionListener;

    protected abstract String getScreenName();
    protected abstract String getAlertSource();

    protected abstract RecyclerView.Adapter createAdapter();
    /**
     * The default of null means no endless scrolling. onActivityCreated and onDestroyView both
     * check for null before adding or removing the listener.
     */
    protected EndlessStaggeredGridScrollListener createScrollListener(){
        return null;
    }
    /**
     * The span count comes from the grid_columns integer resource, so it can differ by device
     * configuration. The gap strategy lets items move between spans to fill gaps left after
     * changes.
     */
    protected StaggeredGridLayoutManager createLayoutManager(){
        StaggeredGridLayoutManager slmgr = new StaggeredGridLayoutManager(getResources().getInteger(R.integer.grid_columns), StaggeredGridLayoutManager.VERTICAL);
        slmgr.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        return slmgr;
    }

    private RecyclerView.Adapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists, so clicks and responses always find the
        // map.
        pendingRequests = new ArrayMap<UUID, Object>();
        setHasOptionsMenu(true);
    }

    /**
     * The layout must provide layout_container, android.R.id.list and progress. A view found under
     * one of these ids but of another type makes its cast throw.
     */
    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutContainer = (FrameLayout) view.findViewById(R.id.layout_container);
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fold up shop if activity has already bit the dust.
        if (getActivity() == null || getActivity().isFinishing()) return;

        // The layout manager is created before createScrollListener runs, so a subclass can pass
        // this.layoutManager into the listener's constructor.
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        scrollListener = createScrollListener();
        if(scrollListener != null){
            recyclerView.addOnScrollListener(scrollListener);
        }

        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        // With fixed size, content changes do not re-measure the RecyclerView itself. With the
        // item animator removed, notifyItemChanged redraws a row in place without a change
        // animation.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the listener stops onLoadMore from firing for a view that is gone.
        if(scrollListener != null){
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    @Override @CallSuper
    public void onServiceResponseSuccess(UUID requestUuid, String action, Parcelable data) {
        // Check for our results
        if (!pendingRequests.containsKey(requestUuid)) return;

        switch (action) {
            case "post_lot_alert":
                Lot lot = (Lot) pendingRequests.get(requestUuid);
                lot.setAlert(true);
                lot.setAlertsCount(lot.getAlertsCount() + 1);
                dispatchLotAction(lot);

                NagPreference.shouldShowNag(getFragmentManager(), false);

                // The reminder confirmation appears once: after the first successful alert, the
                // stored preference flag suppresses it for later alerts.
                if(!SharedPreferencesUtil.isReminderConfirmationShown()) {
                    ReminderConfirmationDialog.newBuilder().setLot(lot).show(getFragmentManager(), ReminderConfirmationDialog.CLASS_NAME);
                    SharedPreferencesUtil.setReminderConfirmationShown(true);
                }

                break;
            case "post_lot_alert_destroy":
                Lot unsetLot = (Lot) pendingRequests.get(requestUuid);
                unsetLot.setAlert(false);
                unsetLot.setAlertsCount(unsetLot.getAlertsCount() - 1);
                dispatchLotAction(unsetLot);
                break;
        }

        // Removal happens after the switch, so every tracked action, handled or not, frees its
        // entry exactly once.
        pendingRequests.remove(requestUuid);
    }

    @Override
    public void onServiceResponseError(UUID requestUuid, String action, Parcelable data) {
        // Errors from requests this fragment did not issue are still shown through
        // handleErrorResponse, but only when the payload is an ErrorResponse.
        if (!pendingRequests.containsKey(requestUuid)) {
            if (data instanceof ErrorResponse) {
                handleErrorResponse((ErrorResponse) data);
            }
            return;
        }

        switch (action) {
            // A tracked payment-summary failure first dismisses the progress dialog. A server-side
            // error then shows an alert, while a network failure goes to the shared handler.
            case "get_payment_summary":
                DialogUtils.dismissDialog(getFragmentManager(), ProgressDialogFragment.TAG);

                ErrorResponse errorResponse = (ErrorResponse) data;
                Lot lot = (Lot) pendingRequests.get(requestUuid);

                if (!errorResponse.isNetworkFailure()) {
                    String message = errorResponse.getErrorMessage();

                    // An empty server message falls back to the buy-now-failed string, formatted
                    // with the lot's title.
                    if (TextUtils.isEmpty(message)) {
                        message = getString(R.string.buy_now_failed_message, lot.getTitle());
                    }

                    AlertDialogFragment
                            .newBuilder(getString(R.string.something_wrong), message)
                            .setPositiveText(getString(R.string.ok))
                            .show(getFragmentManager(), AlertDialogFragment.ARG_PREFIX);
                } else {
                    handleErrorResponse(errorResponse);
                }

                Timber.d("Error starting buy now. Error: %s", errorResponse.getMessage());
                THInsightsManager.INSTANCE.logError("Buy now error " + lot.getId());

                break;
            default:
                // Other tracked actions cast the payload without checking its type, so they expect
                // an ErrorResponse.
                handleErrorResponse((ErrorResponse) data);
        }

        pendingRequests.remove(requestUuid);
    }

    /**
     * Toggles the lot's alert. A lot that has one gets a delete request; otherwise a post request
     * is sent, tagged with the subclass's alert source and screen name. The lot itself does not
     * change here; its state flips only when the matching success response arrives. In test mode
     * nothing is sent.
     */
    @Override
    public void onReminderClicked(View v, ILotCardView icv, Lot lot) {
        if(DeviceUtil.isTestMode()) return;

        long lotId = lot.getId();
        long productParentId = lot.getProductParentId();

        if (lot.hasAlert()) {
            Timber.d("Destroy alert for Lot: %d", lotId);
            UUID requestId = serviceManager.deleteLotAlert(lotId);
            pendingRequests.put(requestId, lot);
        } else {
            Timber.d("Set alert for Lot: %d", lotId);
            UUID requestId = serviceManager.postLotAlert(lotId, productParentId, getAlertSource(), getScreenName());
            pendingRequests.put(requestId, lot);
        }
    }

    @Override
    public void onBuyNowClicked(View v, ILotCardView icv, Lot lot) {
        // The payment flow starts only when the lot allows buying now; otherwise the click is just
        // logged.
        if (lot.canBuyNow()) {
            THInsightsManager.INSTANCE.logMessage("Buy now clicked " + lot.getId());
            PaymentsUtil.startPaymentFlow(getActivity(), null, lot.getId(), "Buy Now", getScreenName());
        } else {
            Timber.d("BN not available on current lot");
        }
    }

    @Override
    public void onCardClicked(ILotCardView icv, Lot lot) {
        // Opens the lot detail screen for the clicked card, passing the screen name as the source.
        // A finishing activity is skipped.
        if (getActivity().isFinishing()) return;
        ActivityCompat.startActivity(getActivity(), LotActivity.createIntent(getActivity(), lot.getId(), null, getScreenName()), null);
    }

    /**
     * Holds the LotCardView found inside the inflated lot_card_view layout so that binding does
     * not look it up again.
     */
    public static class LotViewHolder extends RecyclerView.ViewHolder{
        private LotCardView lotCardView;
        public LotViewHolder(View itemView) {
            super(itemView);
            lotCardView = (LotCardView) itemView.findViewById(R.id.lot_card_view);
        }
    }

    /**
     * Adapter over its own list of lots. Because it implements OnLotAction, registering it with
     * setLotActionListener makes it redraw lots whose alert changed. Writes to the list
     * synchronize on lock.
     */
    public static class LotAdapter extends RecyclerView.Adapter<LotViewHolder> implements OnLotAction {
        private final Object lock = new Object();
        private Context context;
        private List<Lot> lots;
        private LayoutInflater inflater;
        private LotCardOnClickListener lotCardOnClickListener;

        @Override
        public LotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createLotViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(LotViewHolder holder, int position) {
            bindLotViewHolder(holder, position);
        }

        @Override
        public void onViewRecycled(LotViewHolder holder) {
            recycleLotViewHolder(holder);
        }

        /**
         * Starts with an empty list and creates the inflater once from the given context.
         */
        public LotAdapter(@NonNull Context context){
            this.context = context;
            this.lots = new ArrayList<>();
            this.inflater = LayoutInflater.from(this.context);
        }

        public LotViewHolder createLotViewHolder(ViewGroup parent, int viewType){
            return new LotViewHolder(inflater.inflate(R.layout.lot_card_view, parent, false));
        }

        /**
         * Each bind passes the adapter's current click listener, so a listener set later applies
         * to cards bound after that.
         */
        public void bindLotViewHolder(LotViewHolder holder, int position){
            Lot lot = lots.get(position);
            holder.lotCardView.setLot(lot);
            holder.lotCardView.setLotCardOnClickListener(lotCardOnClickListener);
        }

        @Override public int getItemCount() {
            return lots.size();
        }

        /**
         * Calls reset on the card before its holder is reused for another lot.
         */
        public void recycleLotViewHolder(LotViewHolder holder){
            holder.lotCardView.reset();
        }

        public void setLotCardOnClickListener(LotCardOnClickListener listener){
            this.lotCardOnClickListener = listener;
        }

        /**
         * Matching uses List.indexOf and therefore Lot.equals. The result is -1 when the lot is
         * absent.
         */
        public int indexOfLot(@NonNull Lot lot) {
            return lots.indexOf(lot);
        }

        /**
         * Copies the items into the adapter's own list instead of keeping the caller's list, so
         * later changes to the argument have no effect. A full refresh follows.
         */
        public void setLots(List<Lot> lots) {
            synchronized(lock) {
                this.lots.clear();
                this.lots.addAll(lots);
            }
            notifyDataSetChanged();
        }

        /**
         * Swaps the updated instance into the position of an equal lot and redraws only that row.
         * A lot this adapter does not hold, at position -1, is ignored.
         */
        @Override
        public void onLotAction(Lot lot) {
            int position = indexOfLot(lot);

            if(position >= 0) {
                synchronized (lock){
                    lots.set(position, lot);
                }
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Lot action responder
     */
    public interface OnLotAction {
        void onLotAction(Lot lot);
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setLotActionListener(OnLotAction l) {
        this.lotActionListener = l;
    }

    /**
     * A null lot is reported as a logged exception instead of being forwarded.
     */
    protected void dispatchLotAction(Lot lot){
        if (lot != null) {
            lotActionListener.onLotAction(lot);
        } else {
            AnalyticsUtil.logException(new RuntimeException("lot card shouldn't be empty"));
        }
    }

    /**
     * Endless scrolling, fire up a listener.
     */
    public abstract class EndlessStaggeredGridScrollListener extends RecyclerView.OnScrollListener {
        // The minimum amount of items to have below your current scroll position
        // before loading more.
        private int visibleThreshold = 5;
        // The current offset index of data you have loaded
        private int page;
        // The total number of items in the dataset after the last load
        private int previousTotalItemCount;
        // True if we are still waiting for the last set of data to load.
        private boolean loading;
        // Sets whether or not this list is complete.
        private boolean endOfData;
        // Used to fetch some position stuff.
        private StaggeredGridLayoutManager layoutManager;

        /**
         * The given layout manager is queried for the item count and first visible positions, so
         * it should be the one attached to the scrolled RecyclerView.
         */
        public EndlessStaggeredGridScrollListener(StaggeredGridLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        // This happens many times a second during a scroll, so be wary of the code you place here.
        // We are given a few useful parameters to help us work out if we need to load some more data,
        // but first we check if we are waiting for the previous load to finish.
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            int totalItemCount = this.layoutManager.getItemCount();
            int visibleItemCount = view.getChildCount();
            int[] lastPositions = layoutManager.findFirstVisibleItemPositions(null);

            // If the total item count has grown since the last load started,
            // the previous load has finished.
            if (loading && (totalItemCount > previousTotalItemCount)) {
                loading = false;
                previousTotalItemCount = totalItemCount;
            }

            // If it isn't currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we execute onLoadMore to fetch the data.
            // threshold should reflect how many total columns there are too
            if (!endOfData && !loading && ( totalItemCount - visibleItemCount) <= ( Math.max(lastPositions[0], lastPositions[1]) + visibleThreshold) ) {
                loading = true;
                previousTotalItemCount = totalItemCount;
                // page changes only through incrementPage, so the same page number is passed again
                // until that is called.
                onLoadMore(page);
            }
        }

        // Defines the process for actually loading more data based on page
        public abstract void onLoadMore(int page);

        public int getPage(){
            return page;
        }

        public void incrementPage(){
            this.page++;
        }

        /**
         * Nothing clears this flag, so once it is set the listener never loads again.
         */
        public void setEndOfData(){
            this.endOfData = true;
        }

    }
}
