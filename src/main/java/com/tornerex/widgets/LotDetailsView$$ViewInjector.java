/*
 * Assigns LotDetailsView's sixteen view fields from lookups keyed by numeric id, casting each
 * result to the field's declared widget type, and registers one click handler. reset nulls the
 * same sixteen fields.
 */
package com.tornerex.widgets;

import android.view.View;

import butterknife.ButterKnife.Finder;

public class LotDetailsView$$ViewInjector {
  public static void inject(Finder finder, final LotDetailsView target, Object source) {
    target.mPrimaryButtonsBox = (android.widget.LinearLayout) finder.a(source, 2131755806, "field 'mPrimaryButtonsBox'");
    target.mSecondaryButtonsBox = (android.widget.FrameLayout) finder.a(source, 2131755811, "field 'mSecondaryButtonsBox'");
    target.mLotVariations = (android.widget.TextView) finder.a(source, 2131755804, "field 'mLotVariations'");
    target.mMsrpLb = (android.widget.TextView) finder.a(source, 2131755816, "field 'mMsrpLb'");
    target.mBNPriceLb = (android.widget.TextView) finder.a(source, 2131755817, "field 'mBNPriceLb'");
    target.mReminderBtn = (android.widget.LinearLayout) finder.a(source, 2131755808, "field 'mReminderBtn'");
    target.mReminderBtnLb = (android.widget.Button) finder.a(source, 2131755810, "field 'mReminderBtnLb'");
    target.mReminderCountLb = (android.widget.TextView) finder.a(source, 2131755809, "field 'mReminderCountLb'");
    target.mBuyNowButton = (android.widget.Button) finder.a(source, 2131755812, "field 'mBuyNowButton'");
    target.mBidButton = (com.tornerex.widgets.BidButton) finder.a(source, 2131755813, "field 'mBidButton'");
    target.mProgressBar = (android.widget.ProgressBar) finder.a(source, 2131755814, "field 'mProgressBar'");
    target.mYouSaveLb = (android.widget.TextView) finder.a(source, 2131755819, "field 'mYouSaveLb'");
    target.mSavingPercentageLb = (android.widget.TextView) finder.a(source, 2131755818, "field 'mSavingPercentageLb'");
    target.mPriceLb = (android.widget.TextView) finder.a(source, 2131755815, "field 'mPriceLb'");
    target.mStartingBidLb = (android.widget.TextView) finder.a(source, 2131755805, "field 'mStartingBidLb'");
    View view;
    // The go-to-auction view is held in a local so it can both be stored as a Button and receive
    // the listener. Its description names both the field and the method it triggers.
    view = finder.a(source, 2131755807, "field 'mGoToAuctionBtn' and method 'goToAuctionClicked'");
    target.mGoToAuctionBtn = (android.widget.Button) view;
    // The anonymous listener captures the final target parameter and ignores the clicked view. It
    // forwards every click to goToAuctionClicked.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.goToAuctionClicked();
        }
      });
  }

  /**
   * Only drops the field references. The listener registered in inject stays on the view and keeps
   * its reference to target.
   */
  public static void reset(LotDetailsView target) {
    target.mPrimaryButtonsBox = null;
    target.mSecondaryButtonsBox = null;
    target.mLotVariations = null;
    target.mMsrpLb = null;
    target.mBNPriceLb = null;
    target.mReminderBtn = null;
    target.mReminderBtnLb = null;
    target.mReminderCountLb = null;
    target.mBuyNowButton = null;
    target.mBidButton = null;
    target.mProgressBar = null;
    target.mYouSaveLb = null;
    target.mSavingPercentageLb = null;
    target.mPriceLb = null;
    target.mStartingBidLb = null;
    target.mGoToAuctionBtn = null;
  }
}
