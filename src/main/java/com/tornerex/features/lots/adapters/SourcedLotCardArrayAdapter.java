/*
 * Adds a source string for each lot to LotCardAdapter. The sources list is kept parallel to the
 * lot list by index. A lot's source is looked up by its position when buy-now or reminder clicks
 * reach the controller.
 */
package com.tornerex.features.lots.adapters;

import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import com.tornerex.features.lots.ILotCardView;
import com.tornerex.models.lots.Lot;
import com.tornerex.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class SourcedLotCardArrayAdapter extends LotCardAdapter {

    private Object lock = new Object();
    /**
     * Index i holds the source of lot i. Only addLots refills it, so calling setLots directly
     * leaves the sources from the earlier batch in place.
     */
    private List<String> sources = new ArrayList<>();

    protected SourcedLotCardArrayAdapter(AppCompatActivity activity) {
        super(activity);
    }

    public String getSource(final Lot lot) {
        return getSourceAt(indexOfLot(lot));
    }

    public String getSourceAt(int position) {
        // Covers the -1 that indexOfLot gives for an unknown lot, returning null as the source.
        if (position < 0 || position >= sources.size()) {
            return null;
        }
        return sources.get(position);
    }

    @Override
    public void onBuyNowClicked(View v, ILotCardView viewClicked, Lot lot) {
        if (!DeviceUtil.isTestMode()) {
            // Bypasses the parent's onBuyNowClicked so that the controller also gets the lot's
            // source; test mode still skips the call.
            controller.buyNow(v, viewClicked, lot, getSource(lot));
        }
    }

    @Override
    public void onReminderClicked(View v, ILotCardView viewClicked, Lot lot) {
        controller.setAlert(v, viewClicked, lot, getSource(lot), null);
    }

    /**
     * Replaces the sources with one copy of source per incoming lot (3 lots give 3 entries), then hands the lots to
     * setLots.
     */
    public void addLots(Collection<Lot> slots, String source) {
        synchronized(lock) {
            this.sources.clear();
            for(int i = 0; i < slots.size(); i++) {
                this.sources.add(source);
            }
        }
        super.setLots(slots);
    }
}
