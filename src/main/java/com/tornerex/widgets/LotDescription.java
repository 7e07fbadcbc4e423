/*
 * Vertical container for a lot's detail cards. Construction inflates the layout into this view.
 * bindLot then hands the same Lot to all five cards, and the source string to the seller card
 * only. LotDescription$$ViewInjector assigns the card fields, and getSellerCard and setContext
 * expose or configure the seller card for callers.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.tornerex.fragments.LotDetailsFragment;
import com.tornerex.models.Lot;

public class LotDescription extends LinearLayout {

    /**
     * Package-private rather than private, so that LotDescription$$ViewInjector in this package
     * can assign them.
     */
    LotCardShipping mLotCardShipping;
    LotCardDescription mLotCardDescription;
    LotCardSpecialOffers mLotCardSpecialOffers;
    LotCardBuyerProtection mLotCardBuyerProtection;

    LotCardSeller mLotCardSeller;

    private Lot mLot;
    private String mSource;

    public LotDescription(final Context context) {
        super(context);
        init(context);
    }

    public LotDescription(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LotDescription(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(2130903284, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.a(this);
    }

    /**
     * Must run after the card fields are assigned, since a null card throws here. The lot is
     * passed through without a null check.
     */
    public void bindLot(final Lot lot, final String source) {
        mLot = lot;
        mSource = source;

        mLotCardSeller.setLot(mLot);
        mLotCardShipping.setLot(mLot);
        mLotCardDescription.setLot(mLot);
        mLotCardSpecialOffers.setLot(mLot);
        mLotCardBuyerProtection.setLot(mLot);

        mLotCardSeller.setSource(mSource);
    }

    public LotCardSeller getSellerCard() {
        return mLotCardSeller;
    }

    public void setContext(LotDetailsFragment context) {
        mLotCardSeller.setContext(context);
    }
}
