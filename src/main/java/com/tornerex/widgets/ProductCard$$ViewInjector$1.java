package com.tornerex.widgets;

import android.view.View;

// Generated code from Butter Knife. Do not modify!
final class ProductCard$$ViewInjector$1 implements View.OnClickListener {
	/**
	 * Click handler for the buy-now button. It forwards taps to onBuyNowClick on the card.
	 */
	final ProductCard card;
	ProductCard$$ViewInjector$1(ProductCard card) {
		this.card = card;
	}
	@Override
	public void onClick(View view) {
		card.onBuyNowClick(view);
	}
}
