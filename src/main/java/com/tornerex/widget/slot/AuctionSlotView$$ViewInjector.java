/*
 * Binds the widgets inside an AuctionSlotView's inflated layout to its package-visible fields,
 * wires up two click handlers, and can later clear those fields again. inject looks up each view
 * by id through the ButterKnife finder, casts it to the field's type and assigns it. reset nulls
 * the same seventeen fields that inject assigns. inject must run before any AuctionSlotView code
 * touches these fields, and after reset they stay null until the next inject.
 */
package com.tornerex.widget.slot;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

public class AuctionSlotView$$ViewInjector {
    /**
     * findRequiredView throws if a view is absent from source, and the quoted text only labels the
     * field in that error, so any layout used here must contain all seventeen ids. A widget of the
     * wrong type fails at the cast with ClassCastException.
     */
    public static void inject(ButterKnife.Finder finder, final AuctionSlotView target, Object source) {
        View view;
        view = finder.findRequiredView(source, 2131755886, "field 'mAuctionBidBtn'");
        target.bidButton = (Button) view;
        view = finder.findRequiredView(source, 2131755891, "field 'mActiveLotBidCountLb'");
        target.bidCountLabel = (TextView) view;
        view = finder.findRequiredView(source, 2131755890, "field 'mActiveLotPercentageOffLb'");
        target.percentageOffLabel = (TextView) view;
        view = finder.findRequiredView(source, 2131755885, "field 'mActiveLotShippingLb'");
        target.shippingLabel = (TextView) view;
        view = finder.findRequiredView(source, 2131755884, "field 'mActiveLotConditionLb'");
        target.conditionLabel = (TextView) view;
        view = finder.findRequiredView(source, 2131755883, "field 'mActiveLotMaterialImgView'");
        target.materialImage = (ImageView) view;
        view = finder.findRequiredView(source, 2131755889, "field 'mActiveLotRetailPriceLb'");
        target.retailPriceLabel = (TextView) view;
        view = finder.findRequiredView(source, 2131755882, "field 'mAuctionActiveLotImgView' and method 'onShowLotClicked'");
        target.lotImage = (ImageView) view;
        // A tap on the lot image goes through the listener to showLotDetails.
        view.setOnClickListener(new ActiveLotImageClickListener(target));

        view = finder.findRequiredView(source, 2131755888, "field 'mAuctioneerTimerIndicator'");
        // Kept as a plain View because only its scale, pivot, background color and visibility are
        // changed.
        target.auctioneerTimerIndicator = view;
        view = finder.findRequiredView(source, 2131755887, "field 'mButtonProgress'");
        target.buttonProgress = (ProgressBar) view;
        view = finder.findRequiredView(source, 2131755892, "field 'mActiveLotAlert'");
        target.alertLabel = (TextView) view;
        view = finder.findRequiredView(source, 2131755894, "field 'mTxtActiveLotLeft'");
        target.leftLabel = (TextView) view;
        view = finder.findRequiredView(source, 2131755895, "field 'mImgLotRight' and method 'onToggleQuickViewClicked'");
        target.quickViewToggle = (ImageView) view;
        // A tap on this icon shows or hides the quick view through toggleQuickView.
        view.setOnClickListener(new QuickViewToggleClickListener(target));

        view = finder.findRequiredView(source, 2131755893, "field 'mLayoutLotTitle'");
        target.lotTitleLayout = (ViewGroup) view;
        view = finder.findRequiredView(source, 2131755880, "field 'mLayoutSlot'");
        target.slotLayout = (ViewGroup) view;
        view = finder.findRequiredView(source, 2131755896, "field 'mQuickViewContainer'");
        target.quickViewContainer = (FrameLayout) view;
        view = finder.findRequiredView(source, 2131755897, "field 'mRemindersContainer'");
        target.remindersContainer = (LinearLayout) view;
    }

    /**
     * Only the fields are nulled; the click listeners that inject set stay attached to their
     * views.
     */
    public static void reset(AuctionSlotView target) {
        target.bidButton = null;
        target.bidCountLabel = null;
        target.percentageOffLabel = null;
        target.shippingLabel = null;
        target.conditionLabel = null;
        target.materialImage = null;
        target.retailPriceLabel = null;
        target.lotImage = null;
        target.auctioneerTimerIndicator = null;
        target.buttonProgress = null;
        target.alertLabel = null;
        target.leftLabel = null;
        target.quickViewToggle = null;
        target.lotTitleLayout = null;
        target.slotLayout = null;
        target.quickViewContainer = null;
        target.remindersContainer = null;
    }
}
