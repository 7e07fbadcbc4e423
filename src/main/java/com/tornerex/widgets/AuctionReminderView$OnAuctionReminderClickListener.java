/*
 * Callback AuctionReminderView invokes when its reminder button is clicked.
 */
package com.tornerex.widgets;

public abstract interface AuctionReminderView$OnAuctionReminderClickListener
{
  public abstract void onReminderClick();
}
