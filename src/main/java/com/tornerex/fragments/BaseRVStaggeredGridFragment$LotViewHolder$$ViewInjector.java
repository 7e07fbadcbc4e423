/*
 * Fills a lot view holder's card field from its item view: inject requires the card view by id and
 * throws if it is absent, while reset clears the field again.
 */
package com.tornerex.fragments;

import butterknife.ButterKnife;

public class BaseRVStaggeredGridFragment$LotViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tornerex.fragments.BaseRVStaggeredGridFragment.LotViewHolder target, Object source) {
    target.cardView = (com.tornerex.widgets.LotCardView) finder.findRequiredView(source, com.tornerex.R.id.adapter_lot_card, "field 'mLotCardView'");
  }

  public static void reset(com.tornerex.fragments.BaseRVStaggeredGridFragment.LotViewHolder target) {
    target.cardView = null;
  }
}
