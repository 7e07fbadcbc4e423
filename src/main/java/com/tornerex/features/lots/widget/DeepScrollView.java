/*
 * Plain ScrollView subclass with no added behaviour; its three constructors forward to ScrollView,
 * and the two-argument form passes default style 0.
 */
package com.tornerex.features.lots.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class DeepScrollView extends ScrollView {
    public DeepScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DeepScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeepScrollView(Context context) {
        super(context);
    }
}
