/*
 * Wires a LotCardView to its views: inject looks up seventeen required views by id in the given
 * source and casts each to its field's type. The reminder and buy-now buttons are stored in their
 * fields and also given click listeners that pass the tapped view to the target's handlers. reset
 * nulls all seventeen fields.
 */
package com.tornerex.widgets;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.tornerex.R;

public class LotCardView$$ViewInjector {
  public static void inject(Finder finder, final com.tornerex.widgets.LotCardView target, Object source) {
    // findRequiredView fails when the id is absent and names the member from the quoted text; a
    // view of another type fails the cast instead.
    target.lotImage = (android.widget.ImageView) finder.findRequiredView(source, R.id.lot_image, "field 'mLotImage'");
    target.lotTitle = (android.widget.TextView) finder.findRequiredView(source, R.id.title, "field 'mLotTitle'");
    target.startingBid = (android.widget.TextView) finder.findRequiredView(source, R.id.starting_bid, "field 'mStartingBid'");
    target.msrpView = (android.widget.TextView) finder.findRequiredView(source, R.id.msrp, "field 'mMsrp'");
    target.buyNowPrice = (android.widget.TextView) finder.findRequiredView(source, R.id.buy_now_price, "field 'mBuyNowPrice'");
    View view;
    // The reminder button is assigned to its field and wired in the same step, so one lookup
    // serves both.
    view = finder.findRequiredView(source, R.id.reminder_button, "field 'mReminderButton' and method 'onReminderClick'");
    target.reminderButton = (android.widget.LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          // The tapped view is forwarded, but the handler reports only the card and its own lot.
          target.onReminderClick(p0);
        }
      });
    target.reminderImage = (android.widget.ImageView) finder.findRequiredView(source, R.id.reminder_image, "field 'mReminderImageView'");
    target.reminderCount = (android.widget.TextView) finder.findRequiredView(source, R.id.reminder_count, "field 'mReminderCount'");
    // No cast is needed here because the divider field is a plain View.
    target.buttonDivider = finder.findRequiredView(source, R.id.button_divider, "field 'mButtonVerticalDivider'");
    // Same pattern as the reminder button: stored as a LinearLayout and forwarding taps to
    // onBuyNowClick.
    view = finder.findRequiredView(source, R.id.buy_now_button, "field 'mBuyNowButton' and method 'onBuyNowClick'");
    target.buyNowButton = (android.widget.LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onBuyNowClick(p0);
        }
      });
    target.buyNowImage = (android.widget.ImageView) finder.findRequiredView(source, R.id.buy_now_icon, "field 'mBuyNowImageView'");
    target.buyNowLabel = (android.widget.TextView) finder.findRequiredView(source, R.id.buy_now_label, "field 'mBuyNowButtonLabel'");
    target.lotCondition = (android.widget.TextView) finder.findRequiredView(source, R.id.lot_condition, "field 'mLotCondition'");
    target.lotShipping = (android.widget.TextView) finder.findRequiredView(source, R.id.lot_shipping, "field 'mLotShipping'");
    target.lotMaterial = (android.widget.ImageView) finder.findRequiredView(source, R.id.lot_material, "field 'mLotMaterial'");
    target.lotSizes = (android.widget.TextView) finder.findRequiredView(source, R.id.sizes, "field 'mLotSizesTV'");
    target.lotColors = (android.widget.TextView) finder.findRequiredView(source, R.id.colors, "field 'mLotColorsTV'");
  }

  public static void reset(com.tornerex.widgets.LotCardView target) {
    // Clears each field that inject assigned, in the same order.
    target.lotImage = null;
    target.lotTitle = null;
    target.startingBid = null;
    target.msrpView = null;
    target.buyNowPrice = null;
    target.reminderButton = null;
    target.reminderImage = null;
    target.reminderCount = null;
    target.buttonDivider = null;
    target.buyNowButton = null;
    target.buyNowImage = null;
    target.buyNowLabel = null;
    target.lotCondition = null;
    target.lotShipping = null;
    target.lotMaterial = null;
    target.lotSizes = null;
    target.lotColors = null;
  }
}
