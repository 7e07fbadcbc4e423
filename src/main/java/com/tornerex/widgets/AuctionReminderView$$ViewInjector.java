/*
 * Wires AuctionReminderView to its layout. inject looks up the two text views and the reminder
 * button under source by numeric id and casts them, and reset nulls the two text fields.
 */
package com.tornerex.widgets;

import android.widget.TextView;

import butterknife.ButterKnife.Finder;

public class AuctionReminderView$$ViewInjector
{
  public static void inject(Finder finder, final AuctionReminderView target, Object source)
  {
    target.mAuctionTitle = ((TextView)finder.findRequiredView(source, 2131755877, "field 'mAuctionTitle'"));
    target.mAuctionTime = ((TextView)finder.findRequiredView(source, 2131755878, "field 'mAuctionTime'"));
    // The button itself is not kept in a field; its click listener forwards each tap to
    // setAuctionReminder.
    finder.findRequiredView(source, 2131755879, "method 'setAuctionReminder'").setOnClickListener(new AuctionReminderView$$ViewInjector$1(target));
  }
  
  public static void reset(AuctionReminderView target)
  {
    target.mAuctionTitle = null;
    // Only the fields are cleared; the click listener set in inject stays on its view.
    target.mAuctionTime = null;
  }
}
