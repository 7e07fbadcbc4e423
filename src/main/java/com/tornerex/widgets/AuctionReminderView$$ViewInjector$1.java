/*
 * Click listener that AuctionReminderView$$ViewInjector attaches to the reminder button; each
 * click calls setAuctionReminder on the target card.
 */
package com.tornerex.widgets;

import android.view.View;

final class AuctionReminderView$$ViewInjector$1
  implements View.OnClickListener
{
  final AuctionReminderView target;

  AuctionReminderView$$ViewInjector$1(AuctionReminderView target)
  {
    this.target = target;
  }
  
  @Override
  public void onClick(View view)
  {
    target.setAuctionReminder();
  }
}
