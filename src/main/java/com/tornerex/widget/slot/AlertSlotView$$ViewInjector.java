/*
 * Assigns AlertSlotView's widget fields from views found by id in its inflated layout, wires its
 * two click handlers, and nulls those fields again in reset. inject must run after the layout is
 * inflated. Each findRequiredView call gets a description naming the field, and the method where
 * there is one, for use in its error when an id is missing.
 */
package com.tornerex.widget.slot;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.R;

public class AlertSlotView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final AlertSlotView target, Object source) {
        target.mReminderCountdownLb = (TextView) finder.findRequiredView(source, R.id.alert_reminder_countdown, "field 'mReminderCountdownLb'");
        target.mReminderStartingBidLb = (TextView) finder.findRequiredView(source, R.id.alert_reminder_starting_bid, "field 'mReminderStartingBidLb'");
        // The lot image is stored and also given a listener that calls onReminderLotImgClicked,
        // which reads the slot, so bind must have run before the first click.
        View view = finder.findRequiredView(source, R.id.alert_reminder_lot_image, "field 'mReminderLotImgView' and method 'onReminderLotImgClicked'");
        target.mReminderLotImgView = (ImageView) view;
        view.setOnClickListener(new AlertSlotView$$ViewInjector$1(target));
        target.mReminderLotConditionLb = (TextView) finder.findRequiredView(source, R.id.alert_reminder_lot_condition, "field 'mReminderLotConditionLb'");
        target.mReminderLotMaterialImgView = (ImageView) finder.findRequiredView(source, R.id.alert_reminder_lot_material, "field 'mReminderLotMaterialImgView'");
        target.mTxtAlertCount = (TextView) finder.findRequiredView(source, R.id.alert_reminder_count, "field 'mTxtAlertCount'");
        target.mReminderLotTitleLb = (TextView) finder.findRequiredView(source, R.id.alert_reminder_lot_title, "field 'mReminderLotTitleLb'");
        // The auction-link button likewise routes clicks to onAuctionLinkClicked, which uses the
        // scroll listener passed to bind.
        View view2 = finder.findRequiredView(source, R.id.alert_reminder_auction_link, "field 'mAuctionLinkBtn' and method 'onAuctionLinkClicked'");
        target.mAuctionLinkBtn = (Button) view2;
        view2.setOnClickListener(new AlertSlotView$$ViewInjector$2(target));
    }

    /**
     * Clears only the field references; the click listeners set in inject stay on the views
     * themselves.
     */
    public static void reset(AlertSlotView target) {
        target.mReminderCountdownLb = null;
        target.mReminderStartingBidLb = null;
        target.mReminderLotImgView = null;
        target.mReminderLotConditionLb = null;
        target.mReminderLotMaterialImgView = null;
        target.mTxtAlertCount = null;
        target.mReminderLotTitleLb = null;
        target.mAuctionLinkBtn = null;
    }
}
