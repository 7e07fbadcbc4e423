package com.tornerex.widgets;

import android.view.View;

// Generated code from Butter Knife. Do not modify!
final class ProductCard$$ViewInjector$3 implements View.OnClickListener {
	/**
	 * Click handler for the image area. It forwards taps to onImageClick on the card.
	 */
	final ProductCard card;
	ProductCard$$ViewInjector$3(ProductCard card) {
		this.card = card;
	}
	@Override
	public void onClick(View view) {
		card.onImageClick(view);
	}
}
