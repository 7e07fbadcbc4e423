/*
 * Pages through lots with one LotDetailsFragment per lot. The base class creates each fragment and
 * gives it the Bundle built here. That Bundle carries the lot, its id, the view source, the
 * catalog flag and the list type, plus a per-page copy of the alert parameters when they were
 * given. The adapter also finds lots by id and supplies page titles.
 */
package com.tornerex.adapters;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;

import com.tornerex.activities.LotListPagerActivity.LotListType;
import com.tornerex.fragments.LotDetailsFragment;
import com.tornerex.models.Lot;

import java.util.HashMap;

public class LotFragmentStatePagerAdapter extends ArrayFragmentStatePagerAdapter<LotDetailsFragment, Lot> {

    private String viewSource;
    private final LotListType listType;
    private boolean performanceCatalog;
    private HashMap<String, String> alertParams;

    /**
     * Leaves performanceCatalog false and alertParams null, so pages get a false flag and no alert
     * entry.
     */
    public LotFragmentStatePagerAdapter(FragmentManager fragmentManager, String viewSource, LotListType type) {
        super(fragmentManager);
        this.viewSource = viewSource;
        this.listType = type;
    }

    public LotFragmentStatePagerAdapter(FragmentManager fragmentManager, String viewSource, LotListType type, boolean performanceCatalog, HashMap<String, String> alertParams) {
        super(fragmentManager);
        this.viewSource = viewSource;
        this.listType = type;
        this.performanceCatalog = performanceCatalog;
        this.alertParams = alertParams;
    }

    @Override
    protected Bundle createArguments(int position) {
        Bundle bundle = new Bundle();
        Lot item = getArrayItem(position);
        bundle.putParcelable("lot", item);
        bundle.putString("lot_id", item.getId());

        bundle.putString("view_source", viewSource);

        bundle.putBoolean("performance_catalog", performanceCatalog);

        bundle.putSerializable("lot_list_type", listType);

        if(alertParams != null) {
            // Each page gets its own copy of the map, with its lot_id entry set to this page's lot.
            HashMap<String, String> pageAlertParams = new HashMap<>(alertParams);
            pageAlertParams.put("alert[lot_id]", item.getId());
            bundle.putSerializable("alert_source_params", pageAlertParams);
        }

        return bundle;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        final Lot lot = getArrayItem(position);
        // Null for an empty list or for a lot with an empty or null title, so the pager shows no
        // title.
        return lot != null && !TextUtils.isEmpty(lot.getTitle()) ? lot.getTitle() : null;
    }

    /**
     * Linear scan that returns the first matching position. It returns -1 when lotId is null, when
     * no items were added or when none match; for example, ids a, b, c searched for "b" give 1.
     */
    public int indexOfLotId(String lotId) {
        if (lotId != null && getItems() != null) {
            int i = 0;
            for (Lot lot : getItems()) {
                if (lotId.equals(lot.getId())) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    public String getLotId(int position) {
        final Lot lot = getArrayItem(position);
        return lot == null ? null : lot.getId();
    }

}
