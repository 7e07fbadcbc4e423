/*
 * Click listener that keeps an AlertSlotView and forwards each click to its auction-link handler;
 * the view injector attaches it.
 */
package com.tornerex.widget.slot;

import android.view.View;

final class AlertSlotView$$ViewInjector$2 implements View.OnClickListener {
    final AlertSlotView alertSlotView;

    AlertSlotView$$ViewInjector$2(AlertSlotView target) {
        this.alertSlotView = target;
    }

    @Override
    public void onClick(View view) {
        this.alertSlotView.onAuctionLinkClicked();
    }
}
