/*
 * Handles taps on the whole slot layout: with the quick view variant on it toggles the quick view,
 * and otherwise it opens the lot's details.
 */
package com.tornerex.widget.slot;

import android.view.View;

import com.tornerex.assets.AssetManager;

class SlotClickListener implements View.OnClickListener {

    final AuctionSlotView view;

    SlotClickListener(AuctionSlotView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (AssetManager.getInstance().getVariants().isQuickViewInfo()) {
            view.toggleQuickView();
        } else {
            view.showLotDetails();
        }
    }
}
