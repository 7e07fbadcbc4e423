/*
 * Wires LotDescription's five card fields to child views. inject casts each lookup result to the
 * field's card type and stores it, and reset sets the same five fields back to null. Each lookup
 * uses a numeric id and a string that names the field.
 */
package com.tornerex.widgets;

import butterknife.ButterKnife.Finder;

public class LotDescription$$ViewInjector {
  public static void inject(Finder finder, final LotDescription target, Object source) {
    target.mLotCardShipping = (com.tornerex.widgets.LotCardShipping) finder.a(source, 2131755798, "field 'mLotCardShipping'");
    target.mLotCardDescription = (com.tornerex.widgets.LotCardDescription) finder.a(source, 2131755799, "field 'mLotCardDescription'");
    target.mLotCardBuyerProtection = (com.tornerex.widgets.LotCardBuyerProtection) finder.a(source, 2131755802, "field 'mLotCardBuyerProtection'");
    target.mLotCardSeller = (com.tornerex.widgets.LotCardSeller) finder.a(source, 2131755803, "field 'mLotCardSeller'");
    target.mLotCardSpecialOffers = (com.tornerex.widgets.LotCardSpecialOffers) finder.a(source, 2131755800, "field 'mLotCardSpecialOffers'");
  }

  /**
   * Clears exactly the fields that inject assigns, so the two lists must be kept in step when a
   * card field is added.
   */
  public static void reset(LotDescription target) {
    target.mLotCardShipping = null;
    target.mLotCardDescription = null;
    target.mLotCardBuyerProtection = null;
    target.mLotCardSeller = null;
    target.mLotCardSpecialOffers = null;
  }
}
