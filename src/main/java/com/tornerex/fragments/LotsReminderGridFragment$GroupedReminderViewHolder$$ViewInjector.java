/*
 * Binds a grouped reminder row's required lot card view into mLotCardView, and reset clears it.
 * Only the holder's plain View constructor calls inject, so header rows skip this binding.
 */
package com.tornerex.fragments;

import butterknife.ButterKnife.Finder;

public class LotsReminderGridFragment$GroupedReminderViewHolder$$ViewInjector {
  public static void inject(Finder finder, final com.tornerex.fragments.LotsReminderGridFragment.GroupedReminderViewHolder target, Object source) {
    target.mLotCardView = (com.tornerex.features.lots.widget.LotCardView) finder.findRequiredView(source, 2131755666, "field 'mLotCardView'");
  }

  public static void reset(com.tornerex.fragments.LotsReminderGridFragment.GroupedReminderViewHolder target) {
    target.mLotCardView = null;
  }
}
