/*
 * Shows catalog search results in the staggered grid, either from lots passed in the arguments or
 * from a search run through the REST API. Each onResume reads the query, the refine parameters and
 * any preset lot list from the arguments again, starts a search when there are no lots, and
 * otherwise shows the lots at once. The search result arrives through the Observer callbacks,
 * which store facets, lots and the total, rebuild the options menu and fill the adapter. onStop
 * cancels a running search, and onSaveInstanceState keeps the query, the refine parameters and the
 * lots.
 */
package com.tornerex.fragments;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornerex.fragments.dialog.BasicAlertDialogFragmentFactory;
import com.tornerex.models.Facet;
import com.tornerex.models.Lot;
import com.tornerex.models.SearchResultV2;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.utils.RetrofitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import rx.Observer;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CatalogSearchResultsGridFragment extends BaseRVStaggeredGridFragment implements Observer<SearchResultV2> {

    /**
     * Null until arguments, saved state or a search supplies it; while it is null, onResume starts
     * a search.
     */
    private ArrayList<Lot> lots;
    private String query;
    private ArrayList<Facet> facets;
    private int totalCount;
    /**
     * Added on top of the query in loadResults, so a refine key named query replaces the query
     * text.
     */
    private HashMap<String, String> refineParams;
    private Subscription subscription;
    private LotAdapter adapter2;

    private Set<UUID> requestIds = new HashSet<>();

    public static CatalogSearchResultsGridFragment newInstance(String query) {
        CatalogSearchResultsGridFragment fragment = new CatalogSearchResultsGridFragment();
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Like the query-only factory, but the search also sends these refine parameters.
     */
    public static CatalogSearchResultsGridFragment newInstance(String query, HashMap<String, String> refineParams) {
        CatalogSearchResultsGridFragment fragment = new CatalogSearchResultsGridFragment();
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        bundle.putSerializable("search_refine_paramenter", refineParams);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Preset lots are shown in onResume without any search.
     */
    public static CatalogSearchResultsGridFragment newInstance(ArrayList<Lot> searchResult) {
        CatalogSearchResultsGridFragment fragment = new CatalogSearchResultsGridFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("search_result", searchResult);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2130903141, container, false);
    }

    @Override
    protected String getSourceTag() {
        return "search";
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments are read again in onResume: they always overwrite query, but they replace
        // refineParams and lots only when those keys are present.
        if (savedInstanceState != null) {
            query = savedInstanceState.getString("query");
            refineParams = (HashMap<String, String>) savedInstanceState.getSerializable("search_refine_paramenter");
            lots = savedInstanceState.getParcelableArrayList("search_result");
        }
    }

    @Override public void onResume() {
        super.onResume();
        query = getArguments().getString("query");
        if (getArguments().getSerializable("search_refine_paramenter") != null) {
            refineParams = (HashMap<String, String>) getArguments().getSerializable("search_refine_paramenter");
        }
        if (getArguments().getSerializable("search_result") != null) {
            lots = (ArrayList<Lot>) getArguments().getSerializable("search_result");
        }
        // Show already available results; otherwise load them
        if (lots == null) {
            loadResults();
        } else {
            showLots(lots);
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Built once and reused when the base class asks for an adapter again after the view is
        // recreated. It receives card clicks from this fragment and alert updates through the
        // alert change listener.
        if (adapter2 == null) {
            adapter2 = new LotAdapter(getActivity());
            adapter2.setClickListener(this);
            setAlertChangeListener(adapter2);
        }
        return adapter2;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("search_result", lots);
        outState.putSerializable("search_refine_paramenter", refineParams);
        outState.putString("query", query);
    }

    // Cancels any pending search request
    @Override public void onStop() {
        super.onStop();
        cancelRequest();
    }

    public ArrayList<Facet> getFacets() {
        return facets;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Returns 0 when no lots are loaded yet; getTotalCount can be larger, since it holds the total
     * reported by the search.
     */
    public int getLotCount() {
        return lots != null ? lots.size() : 0;
    }

    private void loadResults() {
        // Any earlier search is cancelled first, so at most one search subscription is active.
        cancelRequest();
        Map<String, String> searchParameters = new HashMap<>();
        searchParameters.put("query", query);
        if (refineParams == null) {
            subscription = AndroidObservable.a(this, TornerexRestApi.instance.searchWithParametersFromRx(searchParameters))
                    .b(Schedulers.c()).a(AndroidSchedulers.mainThread()).subscribe(this);
        } else {
            searchParameters.putAll(refineParams);
            subscription = AndroidObservable.a(this, TornerexRestApi.instance.searchWithParametersFromRx(searchParameters))
                    .b(Schedulers.c()).a(AndroidSchedulers.mainThread()).subscribe(this);
        }
    }

    private void cancelRequest() {
        // The field is cleared only when the subscription was still active.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private void showLots(List<Lot> lots) {
        // A null list is ignored and the progress bar stays visible; otherwise the grid replaces
        // the progress bar.
        if (lots != null) {
            adapter2.setLots(lots);
            adapter2.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCompleted() {}

    @Override
    public void onNext(SearchResultV2 result) {
        // A null result is ignored. The menu is rebuilt only while the fragment is attached, so
        // that facets and totals can appear there.
        if (result != null) {
            facets = result.getFacets();
            lots = result.getLots();
            totalCount = result.getTotal();

            if (!isDetached() && getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }

            showLots(lots);
        }
    }

    @Override
    public void onError(Throwable e) {
        RetrofitUtil.handleError(e);
        BasicAlertDialogFragmentFactory.createWithTag(getResources().getString(2131296618),
                getResources().getString(2131296617), "SearchError")
                .show(getFragmentManager());
    }
}
