package com.tornerex.widgets;

import android.view.View;

// Generated code from Butter Knife. Do not modify!
final class RewardsBannerHeaderView$$ViewInjector$1 implements View.OnClickListener {
	/**
	 * Click handler for the dismiss button. It forwards taps to onDismissClicked on the banner
	 * view.
	 */
	final RewardsBannerHeaderView bannerView;
	RewardsBannerHeaderView$$ViewInjector$1(RewardsBannerHeaderView bannerView) {
		this.bannerView = bannerView;
	}
	@Override
	public void onClick(View view) {
		bannerView.onDismissClicked();
	}
}
