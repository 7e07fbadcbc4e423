/*
 * Forwards a tap on the slot's lot image to its AuctionSlotView, which then opens the lot's
 * details through the registered listener.
 */
package com.tornerex.widget.slot;

import android.view.View;

final class ActiveLotImageClickListener implements View.OnClickListener {
    final AuctionSlotView view;

    ActiveLotImageClickListener(AuctionSlotView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.showLotDetails();
    }
}
