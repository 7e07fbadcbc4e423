package com.tornerex.widgets;

import android.view.View;

// Generated code from Butter Knife. Do not modify!
final class ProductCard$$ViewInjector$2 implements View.OnClickListener {
	/**
	 * Click handler for the reminder button. It forwards taps to onReminderClick on the card.
	 */
	final ProductCard card;
	ProductCard$$ViewInjector$2(ProductCard card) {
		this.card = card;
	}
	@Override
	public void onClick(View view) {
		card.onReminderClick(view);
	}
}
