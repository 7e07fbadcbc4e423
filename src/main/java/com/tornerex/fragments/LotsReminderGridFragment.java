/*
 * Shows the user's lot reminders in a staggered grid, with group title headers spanning every
 * column above each group's lots. Once the activity is created, it requests grouped alerts. A
 * grouped response either replaces all rows or, when no group holds lots, shows the empty view.
 * Later pages come from the scroll listener's onLoadMore, and their lots are appended without
 * headers. A lot action reloads the grouped list from the start. The adapter is also the lot
 * action listener and swaps a changed lot into its row in place.
 */
package com.tornerex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.base.BaseRVStaggeredGridFragment;
import com.tornerex.features.lots.LotCardOnClickListener;
import com.tornerex.features.lots.widget.LotCardView;
import com.tornerex.models.lots.Lot;
import com.tornerex.models.reminders.AlertList;
import com.tornerex.models.reminders.GroupedAlertList;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LotsReminderGridFragment extends BaseRVStaggeredGridFragment {

    public static final String TAG = LotsReminderGridFragment.class.getName();

    /**
     * Bound by the view injector in createContentView. It becomes visible only in the empty
     * grouped-response branch.
     */
    View mEmptyView;

    /**
     * Created once by createAdapter and reused afterwards, so its listeners are registered only on
     * the first call.
     */
    private GroupedReminderAdapter mAdapter;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reminders_grid, container, false);
        // The base finds its own views; this fragment's are bound here.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getActivity() can be null when the fragment is detached; the title update and the first
        // request are both skipped in that case.
        final Activity activity = getActivity();

        if (activity != null) {
            // The title is set only when the host is a NavigationActivity.
            if (activity instanceof NavigationActivity) {
                setActionBarTitle();
            }

            if (!activity.isFinishing()) {
                // This is the first load, and it is not sent while the activity is finishing;
                // dispatchLotAction sends the same request again later.
                getServiceManager().getAlertsGrouped(1, 50);
            }
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Later calls return the existing adapter. The fragment becomes the card click listener,
        // and the adapter becomes the lot action listener, so lot updates reach onLotAction.
        if (mAdapter == null) {
            mAdapter = new GroupedReminderAdapter(getActivity());
            mAdapter.setLotCardOnClickListener(this);
            setLotActionListener(mAdapter);
        }

        return mAdapter;
    }

    @Override
    protected String getScreenName() {
        return "reminders";
    }

    @Override
    protected String getAlertSource() {
        return "card";
    }

    @Override
    public void onServiceResponseSuccess(UUID requestId, String apiCall, Parcelable result) {
        // Without a scroll listener, an empty result is not treated as the end of data and the
        // page count is left alone.
        boolean hasScrollListener = scrollListener != null;

        switch (apiCall) {
            case "get_alerts":
                AlertList alerts = (AlertList) result;
                // An empty page calls setEndOfData and returns before the adapter is touched. With
                // no listener, the empty list falls through and adds nothing.
                if (alerts.getLots().isEmpty() && hasScrollListener) {
                    scrollListener.setEndOfData();
                    return;
                }
                if (hasScrollListener) {
                    scrollListener.incrementPage();
                }
                // Appended lots go after the existing rows and get no header rows.
                mAdapter.addLots(alerts.getLots());
                break;
            case "get_grouped_alerts":
                GroupedAlertList groupedAlertList = (GroupedAlertList) result;
                // Empty view
                boolean empty = true;
                // The loop stops at the first group that has lots, so empty stays true only if
                // every group is empty or there are no groups. For example, groups with 0, 0 and 2
                // lots end with false at the third group.
                for (GroupedAlertList.AlertGroup group : groupedAlertList.getGroups()) {
                    empty = group.getLots().isEmpty();
                    if (!empty) {
                        break;
                    }
                }
                // The empty case clears old rows and swaps the progress bar for the empty view.
                // Without a scroll listener, an empty list is handed to the adapter like any other
                // result.
                if (empty && hasScrollListener) {
                    mAdapter.clearItems();
                    progressBar.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                    scrollListener.setEndOfData();
                    return;
                }
                if (hasScrollListener) {
                    scrollListener.incrementPage();
                }
                // This replaces all rows, so a reload after a lot action also drops any pages
                // appended by earlier loads.
                mAdapter.setGroupedAlerts(groupedAlertList);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;
            default:
                super.onServiceResponseSuccess(requestId, apiCall, result);
                break;
        }
    }

    @Override
    public void onServiceResponseError(UUID requestId, String apiCall, Parcelable bundle) {
        switch (apiCall) {
            case "get_alerts":
            case "get_grouped_alerts":
                // For both alert calls, the progress bar is hidden and the list is shown before
                // the base handles the error, so a failed load does not leave the spinner visible.
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                super.onServiceResponseError(requestId, apiCall, bundle);
                break;
            default:
                super.onServiceResponseError(requestId, apiCall, bundle);
                break;
        }
    }

    @Override
    protected EndlessStaggeredGridScrollListener createScrollListener() {
        // Later pages use the non-grouped getAlerts request with the page number supplied by the
        // listener.
        return new EndlessStaggeredGridScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                getServiceManager().getAlerts(1, page, 50);
            }
        };
    }

    /**
     * Opens the catalog list with null extras. The view injector wires this method to a click.
     */
    void onBrowseCatalosClicked() {
        startActivity(NavigationActivity.createCatalogListIntent(getActivity(), null, null));
    }

    public void setActionBarTitle() {
        // Casts the host to AppCompatActivity to reach the support action bar. A null or finishing
        // activity, or a missing action bar, leaves the title unchanged.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        if (activity != null && !activity.isFinishing() && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(R.string.nav_lots_reminder);
        }
    }

    @Override
    protected void dispatchLotAction(Lot lot) {
        // The progress bar is shown here and stays up until a grouped success or error response
        // hides it.
        progressBar.setVisibility(View.VISIBLE);
        getServiceManager().getAlertsGrouped(1, 50);
    }

    /**
     * Keeps one flat list of mixed items, where String items are group headers and Lot items are
     * cards. getItemViewType picks each row's layout from the class of its item.
     */
    public static class GroupedReminderAdapter extends RecyclerView.Adapter<GroupedReminderViewHolder> implements OnLotAction {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_LOT = 1;

        private Context context;
        private LayoutInflater inflater;

        /**
         * Writes lock on this list, but reads in binding and counting do not. Each write calls a
         * notify method after leaving the lock.
         */
        private List<Object> items;
        private LotCardOnClickListener clickListener;

        public GroupedReminderAdapter(Context context) {
            this.context = context;
            this.items = new ArrayList<>();
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public GroupedReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            GroupedReminderViewHolder holder = null;
            // Header rows use the TextView constructor, which makes them full span, while lot rows
            // use the View constructor, which binds mLotCardView.
            switch (viewType) {
                case TYPE_HEADER:
                    TextView tv = (TextView) inflater.inflate(R.layout.item_lot_reminder_group, parent, false);
                    holder = new GroupedReminderViewHolder(tv);
                    break;
                case TYPE_LOT:
                    final View view = inflater.inflate(R.layout.item_lot_card, parent, false);
                    holder = new GroupedReminderViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(GroupedReminderViewHolder holder, int position) {
            // getItemViewType was computed from the same item, so the cast below matches the item
            // at this position.
            switch (holder.getItemViewType()) {
                case TYPE_HEADER:
                    String title = (String) items.get(position);
                    ((TextView) holder.itemView).setText(title);
                    break;
                case TYPE_LOT:
                    Lot lot = (Lot) items.get(position);
                    holder.mLotCardView.setLot(lot);
                    holder.mLotCardView.setLotCardOnClickListener(clickListener);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            if (item instanceof String) {
                return TYPE_HEADER;
            } else if (item instanceof Lot) {
                return TYPE_LOT;
            } else {
                return -1;
            }
        }

        @Override
        public void onViewRecycled(GroupedReminderViewHolder holder) {
            switch (holder.getItemViewType()) {
                case TYPE_LOT:
                    // Only lot cards are reset when recycled; a header's text is simply
                    // overwritten on its next bind.
                    holder.mLotCardView.reset();
                    break;
            }
        }

        public int indexOfLot(Lot lot) {
            // Looks up the row through List.indexOf equality and returns -1 when the lot is
            // absent.
            return items.indexOf(lot);
        }

        public void setLotCardOnClickListener(LotCardOnClickListener listener) {
            this.clickListener = listener;
        }

        public void setGroupedAlerts(GroupedAlertList groupedAlertList) {
            // Rebuilds the list from scratch, with one header per group that has a non-empty
            // title, followed by that group's lots. For example, groups ("Today", 2 lots) and ("",
            // 1 lot) give four rows: header, lot, lot, lot.
            synchronized (items) {
                items.clear();
                for (GroupedAlertList.AlertGroup group : groupedAlertList.getGroups()) {
                    if (!TextUtils.isEmpty(group.getTitle())) {
                        items.add(group.getTitle());
                    }
                    items.addAll(group.getLots());
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Although private, the enclosing fragment can call it because this adapter is a nested
         * class.
         */
        private void clearItems() {
            synchronized (items) {
                items.clear();
            }
            notifyDataSetChanged();
        }

        public void addLots(List<Lot> lots) {
            synchronized (items) {
                // The new lots are appended without headers, and a full refresh follows instead of
                // a range insert.
                items.addAll(lots);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onLotAction(Lot lot) {
            // Replaces the matching row with the given lot instance and rebinds only that
            // position; a lot that is not found is ignored.
            int index = indexOfLot(lot);
            if (index >= 0) {
                synchronized (items) {
                    items.set(index, lot);
                }
                notifyItemChanged(index);
            }
        }
    }

    public static class GroupedReminderViewHolder extends RecyclerView.ViewHolder {

        LotCardView mLotCardView;

        public GroupedReminderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        /**
         * Headers are full span so a title stretches across all grid columns. This constructor
         * does no binding, so mLotCardView stays null for header rows.
         */
        public GroupedReminderViewHolder(TextView tv) {
            super(tv);
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            tv.setLayoutParams(lp);
        }
    }
}
