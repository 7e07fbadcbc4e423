/*
 * Shows search-result lots in the base class's staggered grid, or a no-results text when the list
 * is empty. Lots arrive through setLots, which the results activity calls on a result event and
 * onResume calls with the result stored in SearchParameterManager. The adapter is filled only
 * while it reports no items; after that, later lists only replace the lots field and hide the
 * progress bar. When more than one lot is known, it asks the activity to rebuild its options menu.
 */
package com.tornerex.features.catalogs.search;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.analytics.THAnalyticsView;
import com.tornerex.base.BaseRVStaggeredGridFragment;
import com.tornerex.models.lots.Lot;
import com.tornerex.models.search.SearchResultV2;

import java.util.ArrayList;

public class CatalogSearchResultsGridFragment extends BaseRVStaggeredGridFragment {
    /**
     * The full class name, used as the fragment tag by the results activity and as the base of
     * EXTRA_KEY.
     */
    public static final String TAG = CatalogSearchResultsGridFragment.class.getName();
    public static final String EXTRA_KEY = TAG + "_EXTRA";

    private BaseRVStaggeredGridFragment.LotAdapter lotAdapter;
    /**
     * The last non-null list passed to setLots. hasMultipleLots counts this list, not the adapter.
     */
    private ArrayList<Lot> lots;

    TextView noResultsView;

    public static CatalogSearchResultsGridFragment newInstance() {
        CatalogSearchResultsGridFragment fragment = new CatalogSearchResultsGridFragment();
        return fragment;
    }

    public CatalogSearchResultsGridFragment() {
        super();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null after any getParametersAndResetResult call until something stores a new result, in
        // which case nothing is shown here.
        SearchResultV2 searchResult = SearchParameterManager.getInstance().getSearchResult();

        if (searchResult != null) {
            setLots(searchResult.getLots());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lots_grid, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noResultsView = (TextView) view.findViewById(R.id.no_results_found_id);
    }

    @Override
    protected String getScreenName() {
        return THAnalyticsView.SEARCH.getView();
    }

    @Override
    protected String getAlertSource() {
        return THAnalyticsView.SEARCH.getView();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Built once and reused. This fragment is wired as the card click listener and the adapter
        // as the lot action listener.
        if (null == lotAdapter) {
            lotAdapter = new BaseRVStaggeredGridFragment.LotAdapter(getActivity());
            lotAdapter.setLotCardOnClickListener(this);
            setLotActionListener(lotAdapter);
        }

        return lotAdapter;
    }

    public boolean hasMultipleLots() {
        return lots != null && lots.size() > 1;
    }

    public void setLots(ArrayList<Lot> lots) {
        // A null list is ignored, leaving the previous lots and the progress bar as they were.
        if (lots != null) {
            this.lots = lots;
            updateLotsView();
        }
    }

    private void updateLotsView() {
        // The adapter is filled only while empty. Example: a first list of 3 lots fills the grid;
        // a later list of 5 replaces this.lots, but the grid still shows 3 while hasMultipleLots
        // counts 5.
        if (this.lots != null && lotAdapter.getItemCount() == 0) {
            lotAdapter.setLots(this.lots);
            lotAdapter.notifyDataSetChanged();

            if (this.lots.isEmpty()) {
                // An empty list swaps the grid for the no-results text.
                recyclerView.setVisibility(View.GONE);
                noResultsView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noResultsView.setVisibility(View.GONE);
            }
        }

        // The progress bar is hidden for every non-null list, even when the adapter is not
        // refilled.
        progressBar.setVisibility(View.GONE);
        // invalidateOptionsMenu makes the activity run onPrepareOptionsMenu again.
        if (hasMultipleLots() && getActivity() != null) {   // will update option menu
            getActivity().invalidateOptionsMenu();
        }
    }
}
