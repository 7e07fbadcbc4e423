/*
 * Binds ProductCard's image and two buttons to their layout views and attaches click listeners
 * that forward to the card's handler methods; reset clears the bound fields.
 */
package com.tornerex.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife$Finder;

import com.tornerex.R;

// Generated code from Butter Knife. Do not modify!
public class ProductCard$$ViewInjector {
	public static void inject(ButterKnife$Finder finder, ProductCard target, Object source) {
		View view;
		// Each looked-up view is cast to the field's type, so a layout with a different view type
		// under that id fails with ClassCastException.
		view = finder.a(source, R.id.lot_image, "field 'mLotImage'");
		target.lotImage = (ImageView) view;
		view = finder.a(source, R.id.buy_now_button, "field 'mBuyNowBtn' and method 'onBuyNowClick'");
		target.buyNowButton = (Button) view;
		view.setOnClickListener(new ProductCard$$ViewInjector$1(target));
		view = finder.a(source, R.id.reminder_button, "field 'mReminderBtn' and method 'onReminderClick'");
		target.reminderButton = (Button) view;
		view.setOnClickListener(new ProductCard$$ViewInjector$2(target));
		// The image area gets only a click listener, no field.
		view = finder.a(source, R.id.lot_image_area, "method 'onImageClick'");
		view.setOnClickListener(new ProductCard$$ViewInjector$3(target));
	}
	public static void reset(ProductCard target) {
		// Listeners set in inject stay on the views; only the field references are dropped.
		target.lotImage = null;
		target.buyNowButton = null;
		target.reminderButton = null;
	}
}
