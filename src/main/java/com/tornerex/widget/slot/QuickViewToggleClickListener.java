/*
 * Routes a tap on the quick view toggle icon to the owning view, which shows or hides the quick
 * view.
 */
package com.tornerex.widget.slot;

import android.view.View;

final class QuickViewToggleClickListener implements View.OnClickListener {
    final AuctionSlotView view;

    QuickViewToggleClickListener(AuctionSlotView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.toggleQuickView();
    }
}
