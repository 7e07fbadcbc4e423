/*
 * Assigns AuctionSlotQuickView's four widget fields from views found by id in its inflated
 * quick-view layout, and reset nulls them again. inject must follow inflation. Each lookup carries
 * a description naming its field, which is used in the error when an id is missing.
 */
package com.tornerex.widget.slot;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.R;

public class AuctionSlotQuickView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, AuctionSlotQuickView target, Object source) {
        target.mProgressBar = (ProgressBar) finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
        target.mDetailsContainer = (LinearLayout) finder.findRequiredView(source, R.id.details_container, "field 'mDetailsContainer'");
        target.mLotDescription = (TextView) finder.findRequiredView(source, R.id.lot_description, "field 'mLotDescription'");
        target.mFacetsContainer = (TableLayout) finder.findRequiredView(source, R.id.facets_container, "field 'mFacetsContainer'");
    }

    /**
     * Clears only the references; the views stay in the hierarchy.
     */
    public static void reset(AuctionSlotQuickView target) {
        target.mProgressBar = null;
        target.mDetailsContainer = null;
        target.mLotDescription = null;
        target.mFacetsContainer = null;
    }
}
