/*
 * Sends a tap on the quick view container to the owning view, which opens that lot's details.
 */
package com.tornerex.widget.slot;

import android.view.View;

class LotImageClickListener implements View.OnClickListener {

    final AuctionSlotView view;

    LotImageClickListener(AuctionSlotView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.showLotDetails();
    }
}
