/*
 * Binds BuyNowSlotView's recycler view: inject finds the required view by id in source and stores
 * it, and reset clears it.
 */
package com.tornerex.widget.slot;

import butterknife.ButterKnife.Finder;

import com.tornerex.R;

public class BuyNowSlotView$$ViewInjector {
  public static void inject(Finder finder, final BuyNowSlotView target, Object source) {
    target.recyclerView = (BuyNowSlotRecyclerView) finder.findRequiredView(source, R.id.buy_now_slot_recycler_view, "field 'recyclerView'");
  }

  public static void reset(BuyNowSlotView target) {
    target.recyclerView = null;
  }
}
