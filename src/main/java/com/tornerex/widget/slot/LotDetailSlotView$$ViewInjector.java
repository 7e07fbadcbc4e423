/*
 * Sets and clears the six view fields of a LotDetailSlotView: inject assigns each field from
 * finder.a, given the source, a view id and a field description, casting the result to the field's
 * type, and reset puts the same six back to null.
 */
package com.tornerex.widget.slot;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.tornerex.R;

public class LotDetailSlotView$$ViewInjector {
  public static void inject(Finder finder, LotDetailSlotView target, Object source) {
    target.bidButton = (Button) finder.a(source, R.id.mBidBtn, "field 'mBidBtn'");
    target.bidCountLabel = (TextView) finder.a(source, R.id.mLotDetailsBidCountLb, "field 'mLotDetailsBidCountLb'");
    target.percentageOffLabel = (TextView) finder.a(source, R.id.mLotDetailsPercentageOffLb, "field 'mLotDetailsPercentageOffLb'");
    target.retailPriceLabel = (TextView) finder.a(source, R.id.mLotDetailsRetailPriceLb, "field 'mLotDetailsRetailPriceLb'");
    // No cast here, because timerIndicator is declared as a plain View.
    target.timerIndicator = finder.a(source, R.id.mTimerIndicator, "field 'mTimerIndicator'");
    target.bidButtonProgress = (ProgressBar) finder.a(source, R.id.mBidBtnProgress, "field 'mBidBtnProgress'");
  }

  /**
   * Clears exactly the fields that inject sets.
   */
  public static void reset(LotDetailSlotView target) {
    target.bidButton = null;
    target.bidCountLabel = null;
    target.percentageOffLabel = null;
    target.retailPriceLabel = null;
    target.timerIndicator = null;
    target.bidButtonProgress = null;
  }
}
