/*
 * Shows the price and action area of a lot's detail screen. bindLot stores the lot and source,
 * then sets texts and visibilities for the variations line, the starting-bid line, the buy-now and
 * retail-price block, and the reminder button. refreshAlertButton repeats only the reminder part
 * against the stored lot. A click on the go-to-auction button reaches goToAuctionClicked, which
 * opens auctions through SlotReceiver or through a NavigationActivity intent, depending on a
 * variant flag.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.activities.NavigationActivity;
import com.tornerex.assets.AssetManager;
import com.tornerex.models.Lot;
import com.tornerex.receivers.SlotReceiver;
import com.tornerex.utils.AnalyticsUtil;

public class LotDetailsView extends RelativeLayout {

    LinearLayout mPrimaryButtonsBox;
    FrameLayout mSecondaryButtonsBox;

    TextView mLotVariations;
    TextView mMsrpLb;
    TextView mBNPriceLb;

    LinearLayout mReminderBtn;
    Button mReminderBtnLb;
    TextView mReminderCountLb;
    Button mBuyNowButton;
    BidButton mBidButton;
    ProgressBar mProgressBar;
    TextView mYouSaveLb;
    TextView mSavingPercentageLb;
    TextView mPriceLb;
    TextView mStartingBidLb;
    Button mGoToAuctionBtn;

    protected Lot lot;
    protected String source;
    /**
     * Not assigned anywhere in this class, so goToAuctionClicked sends whatever a subclass or
     * same-package code has put here, or null.
     */
    protected String auctionId;
    private boolean loaded = false;

    public LotDetailsView(final Context context) {
        super(context);
        init(context);
    }

    public LotDetailsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LotDetailsView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater.from(context).inflate(2130903285, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.a(this);

        // Strike-through for MSRP price
        mMsrpLb.setPaintFlags(mMsrpLb.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void bindLot(final Lot lot, final String source) {
        // A null lot is logged as an exception and the call returns, leaving every view and the
        // previously bound lot as they were.
        if (lot == null) {
            AnalyticsUtil.logException(new RuntimeException("NULL Lot received"));
            return;
        }

        this.lot = lot;
        this.source = source;

        // Each bind starts from the same state: primary buttons shown, bid button and spinner
        // hidden, whatever an earlier bind left.
        mBidButton.setVisibility(GONE);
        mProgressBar.setVisibility(GONE);
        mPrimaryButtonsBox.setVisibility(VISIBLE);

        // A null variations list hides the line just as an empty one does.
        if (this.lot.getVariations() != null && this.lot.getVariations().size() > 0) {
            mLotVariations.setText(this.lot.getVariationsText());
            mLotVariations.setVisibility(VISIBLE);
        } else {
            mLotVariations.setVisibility(GONE);
        }

        String whenStartingInWords = this.lot.getWhenStartingInWords();
        if (!TextUtils.isEmpty(whenStartingInWords)) {
            // Inserts a space plus the formatted starting-bid string right after the first
            // "starts". For "Auction starts in 5 min", keywordIndex is 8 and insertIndex is 14, so
            // the text becomes "Auction starts <formatted> in 5 min". Without the keyword, the
            // text is shown unchanged.
            int keywordIndex = whenStartingInWords.indexOf("starts");
            if (keywordIndex != -1) {
                int kwLen = "starts".length();
                int insertIndex = keywordIndex + kwLen;
                whenStartingInWords = new StringBuilder(whenStartingInWords)
                        .insert(insertIndex, " " + getContext().getString(2131297096, this.lot.getStartingBidAmountWithSymbol()))
                        .toString();
            }

            mStartingBidLb.setText(whenStartingInWords);
            mStartingBidLb.setVisibility(VISIBLE);
        } else {
            mStartingBidLb.setVisibility(GONE);
        }

        // The secondary box and buy-now button show only when buying now is possible. The retail
        // block also needs shouldShowRetailPrice.
        if (this.lot.canBuyNow()) {

            String bnPriceStr = this.lot.getBuyNowPriceWithSymbol();
            mBuyNowButton.setVisibility(VISIBLE);
            mSecondaryButtonsBox.setVisibility(VISIBLE);
            mBuyNowButton.setText(getContext().getString(2131296457, this.lot.getBuyNowPriceWithSymbol()));

            if (this.lot.shouldShowRetailPrice()) {

                mMsrpLb.setVisibility(VISIBLE);
                mPriceLb.setVisibility(VISIBLE);
                mBNPriceLb.setVisibility(VISIBLE);
                mYouSaveLb.setVisibility(VISIBLE);
                mSavingPercentageLb.setVisibility(VISIBLE);

                mBNPriceLb.setText(bnPriceStr);
                mSavingPercentageLb.setText(this.lot.getYouSavePercentage());
                mMsrpLb.setText(this.lot.getRetailPriceWithSymbol());
            } else {
                mMsrpLb.setVisibility(GONE);
                mPriceLb.setVisibility(GONE);
                mBNPriceLb.setVisibility(GONE);
                mYouSaveLb.setVisibility(GONE);
                mSavingPercentageLb.setVisibility(GONE);
            }
        } else {
            mMsrpLb.setVisibility(GONE);
            mPriceLb.setVisibility(GONE);
            mBNPriceLb.setVisibility(GONE);
            mYouSaveLb.setVisibility(GONE);
            mSecondaryButtonsBox.setVisibility(GONE);
            mSavingPercentageLb.setVisibility(GONE);
        }

        // The reminder button is enabled in both branches; only its label and background depend on
        // the alert flag. refreshAlertButton repeats this block, so a change to one belongs in the
        // other too.
        if (this.lot.getAlert()) {
            mReminderBtn.setEnabled(true);
            mReminderBtnLb.setText(2131296990);
            mReminderBtn.setBackgroundResource(2130838076);
        } else {
            mReminderBtn.setEnabled(true);
            mReminderBtnLb.setText(2131297032);
            mReminderBtn.setBackgroundResource(2130838065);
        }

        // toString is called on the returned count, so a null count throws here.
        mReminderCountLb.setText(this.lot.getAlertsCount().toString());
    }

    /**
     * Refreshes the state of the reminder button from the current lot.
     */
    public void refreshAlertButton() {

        // Reads the stored lot, so it needs an earlier successful bindLot. Until then lot is null
        // and this throws.
        if (lot.getAlert()) {
            mReminderBtn.setEnabled(true);
            mReminderBtnLb.setText(2131296990);
            mReminderBtn.setBackgroundResource(2130838076);
        } else {
            mReminderBtn.setEnabled(true);
            mReminderBtnLb.setText(2131297032);
            mReminderBtn.setBackgroundResource(2130838065);
        }

        mReminderCountLb.setText(lot.getAlertsCount().toString());
    }

    public void goToAuctionClicked() {
        Bundle bundle = new Bundle();
        // The bundle carries auctionId under "auction_id", but only the intent path uses it. The
        // SlotReceiver path passes auctionId directly.
        bundle.putString("auction_id", auctionId);

        if (AssetManager.getInstance().getVariants().isTabsV2()) {
            SlotReceiver.showAuction(getContext(), null, auctionId);
        } else {
            Intent intent = NavigationActivity.createAuctionsIntent(getContext(), null, bundle);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target activity to the
            // top of the task and finishes the activities above it, instead of stacking another
            // instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getContext().startActivity(intent);
        }
    }
}
