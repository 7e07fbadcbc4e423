/*
 * Sets and clears the nine view fields of a LotSlotView. inject assigns each field from
 * finder.findRequiredView, given the source, an id and a field description, casting to the field's
 * type, and wires a click on the lot image to openLot. reset nulls the same nine.
 */
package com.tornerex.widget.slot;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.tornerex.R;

public class LotSlotView$$ViewInjector {
  public static void inject(Finder finder, final LotSlotView target, Object source) {
    target.buyNowButton = (Button) finder.findRequiredView(source, R.id.mLotBuyNowBtn, "field 'mLotBuyNowBtn'");
    target.bidButtonText = (TextView) finder.findRequiredView(source, R.id.mBidButtonText, "field 'mBidButtonText'");
    target.dealCountdownLabel = (TextView) finder.findRequiredView(source, R.id.mDealCountdownLb, "field 'mDealCountdownLb'");
    target.percentageOffLabel = (TextView) finder.findRequiredView(source, R.id.mLotPercentageOffLb, "field 'mLotPercentageOffLb'");
    target.conditionLabel = (TextView) finder.findRequiredView(source, R.id.mLotConditionLb, "field 'mLotConditionLb'");
    target.materialImage = (ImageView) finder.findRequiredView(source, R.id.mLotMaterialImgView, "field 'mLotMaterialImgView'");
    target.retailPriceLabel = (TextView) finder.findRequiredView(source, R.id.mLotRetailPriceLb, "field 'mLotRetailPriceLb'");
    // The lot image goes through a local first because it is both stored in a field and given a
    // click listener.
    View view;
    view = finder.findRequiredView(source, R.id.mLotImgView, "field 'mLotImgView' and method 'onActiveLotImgClicked'");
    target.lotImage = (ImageView) view;
    // target is final so the anonymous listener can capture it; each click calls openLot on that
    // view.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View view) {
          target.openLot();
        }
      });
    target.lotTitleLabel = (TextView) finder.findRequiredView(source, R.id.mLotTitleLb, "field 'mLotTitleLb'");
  }

  /**
   * Only the fields are cleared; the click listener set in inject stays on the image view.
   */
  public static void reset(LotSlotView target) {
    target.buyNowButton = null;
    target.bidButtonText = null;
    target.dealCountdownLabel = null;
    target.percentageOffLabel = null;
    target.conditionLabel = null;
    target.materialImage = null;
    target.retailPriceLabel = null;
    target.lotImage = null;
    target.lotTitleLabel = null;
  }
}
