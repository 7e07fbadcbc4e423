/*
 * A ProductCard that only swaps in another layout. The base constructors call the overridden
 * inflateLayout, and the inherited onFinishInflate looks up the same view ids, so this layout must
 * contain them all.
 */
package com.tornerex.features.lots.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.tornerex.R;

public class RelatedProductCard extends ProductCard {
  public RelatedProductCard(Context context) {
    super(context);
  }

  public RelatedProductCard(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RelatedProductCard(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override protected void inflateLayout(Context context) {
    LayoutInflater.from(context).inflate(R.layout.view_related_product_card, this, true);

    setUseCompatPadding(true);
    setRadius(0);
  }
}
