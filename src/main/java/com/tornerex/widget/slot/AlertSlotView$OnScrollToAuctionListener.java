/*
 * Callback through which an alert card asks its host to scroll to an auction id.
 */
package com.tornerex.widget.slot;

public interface AlertSlotView$OnScrollToAuctionListener {
    void scrollToAuction(String auctionId);
}
