/*
 * Binds the banner's image, HTML text view, container and dismiss button, and wires the dismiss
 * button's clicks to onDismissClicked; reset drops the four references.
 */
package com.tornerex.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.R;

// Generated code from Butter Knife. Do not modify!
public class RewardsBannerHeaderView$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, RewardsBannerHeaderView target, Object source) {
		View view;
		// findRequiredView throws if the id is missing, using the description in its message, so
		// the layout must contain all four ids.
		view = finder.findRequiredView(source, R.id.image_banner, "field 'mImageBanner'");
		target.bannerImage = (ImageView) view;
		view = finder.findRequiredView(source, R.id.html_banner, "field 'mHtmlBanner'");
		target.htmlBanner = (TextView) view;
		view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
		target.container = (LinearLayout) view;
		view = finder.findRequiredView(source, R.id.dismiss_button, "field 'mDismissBtn' and method 'onDismissClicked'");
		target.dismissButton = (ImageView) view;
		view.setOnClickListener(new RewardsBannerHeaderView$$ViewInjector$1(target));
	}
	public static void reset(RewardsBannerHeaderView target) {
		// The click listener set in inject remains on the dismiss button after reset.
		target.bannerImage = null;
		target.htmlBanner = null;
		target.container = null;
		target.dismissButton = null;
	}
}
