/*
 * Button that keeps TornerexButton's font handling but drops its minimum size and background, so
 * it sizes and looks like plain text.
 */
package com.tornerex.widgets.tophatterfontviews;

import android.content.Context;
import android.util.AttributeSet;

import com.tornerex.utils.ViewUtils;

@Deprecated
public class TornerexTextButton extends TornerexButton {

    public TornerexTextButton(Context context) {
        super(context);
        initFontView(null);
    }

    public TornerexTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFontView(attrs);
    }

    public TornerexTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFontView(attrs);
    }

    @Override
    protected void initFontView(AttributeSet attrs) {
        // Runs the parent setup first; the calls below then clear the minimum size and background
        // left by it and the style.
        super.initFontView(attrs);
        setMinimumWidth(0);
        setMinimumHeight(0);
        ViewUtils.setBackgroundCompat(this, null);
    }

}
