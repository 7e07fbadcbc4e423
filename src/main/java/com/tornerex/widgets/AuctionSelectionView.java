/*
 * TextView subclass with no behavior of its own; the three constructors only pass through, so it
 * can be built in code or inflated from XML.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AuctionSelectionView extends TextView {
    public AuctionSelectionView(Context context) {
        super(context);
    }

    public AuctionSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AuctionSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
