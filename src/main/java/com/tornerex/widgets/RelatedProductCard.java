/*
 * A ProductCard that inflates a different layout and keeps all of the parent's binding and
 * behavior.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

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

    /**
     * Runs from the ProductCard constructor; the layout must contain the ids that
     * ProductCard$$ViewInjector binds.
     */
    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(2130903319, this, true);
    }
}
