/*
 * Holds the font state for one view. It reads an optional font attribute, stores the font and
 * answers typeface lookups by style. Changing the font calls the view's setTypeface with a null
 * typeface. The view's override then asks getTypeface for the font's face, so font changes reach
 * the view through its own typeface path.
 */
package com.tornerex.widgets.tophatterfontviews;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.tornerex.R;
import com.tornerex.THApplication;
import com.tornerex.utils.TornerexFont;

/**
 * Deprecated. Holds one view's TornerexFont and supplies its typeface. The view must route
 * setTypeface through getTypeface.
 */
@Deprecated
class TornerexFontViewBase {

    private TornerexFontView view;
    private TornerexFont font;

    public TornerexFontViewBase(TornerexFontView view) {
        if (view == null) {
            throw new IllegalArgumentException("TornerexFontView cannot be null.");
        }
        this.view = view;
    }

    public void loadFontAttributes(AttributeSet attrs) {
        // Skipped in the layout editor and when there are no XML attributes.
        if (attrs != null && view != null && !view.isInEditMode()) {
            // Styles are resolved against the application context's theme, not the view's context.
            TypedArray typedArray = THApplication.getAppContext().getTheme().obtainStyledAttributes(
                    attrs, R.styleable.TornerexFontView, 0, 0);

            try {
                // -1 means the attribute is absent. Otherwise it is an ordinal into
                // TornerexFont.values(), and an out-of-range value throws.
                int fontValue = typedArray.getInteger(R.styleable.TornerexFontView_tornerexFont, -1);
                if (fontValue > -1) {
                    font = TornerexFont.values()[fontValue];
                    if (font != null) {
                        // Passing null lets the view's override substitute the font's typeface for
                        // the current style.
                        view.setTypeface(null, view.getTextStyle());
                    }
                }
            } finally {
                typedArray.recycle();
            }
        }
    }

    public Typeface getTypeface(int textStyle) {
        Typeface result = null;
        if (font != null) {
            // Falls back to the font's default typeface when there is none for this style; with no
            // font, null tells the view to use the platform typeface.
            result = font.getTypeface(textStyle);

            if (result == null) {
                result = font.getDefaultTypeface();
            }
        }
        return result;
    }

    public void setFont(TornerexFont newFont, int textStyle) {
        // Compares by identity, so setting the same font again does nothing, and setting null
        // reverts the view to the platform typeface.
        if (font != newFont) {
            font = newFont;
            view.setTypeface(null, textStyle);
        }
    }

    public TornerexFont getFont() {
        return font;
    }

}
