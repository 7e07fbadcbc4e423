/*
 * Text view that works with a TornerexFontViewBase. Setup creates the helper, applies any font
 * attribute, then copies the spacing and text size the super constructor set. Typeface requests go
 * through the override, so a font, once set, replaces the platform typeface in each style. The
 * view also turns its measured height into a line count, which TornerexExpandableTextView uses to
 * choose its collapsed state. Size changes are recorded for the size getters.
 */
package com.tornerex.widgets.tophatterfontviews;

import com.tornerex.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.tornerex.utils.TornerexFont;

/**
 * Deprecated. TextView whose typeface comes from a TornerexFont when one is set. It also records
 * line spacing, line count and text size for its getters.
 */
@Deprecated
public class TornerexTextView extends TextView implements TornerexFontView {
    private TornerexFontViewBase fontViewBase;
    private int textStyle;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private int maxLines;
    private boolean singleLine = false;
    private float textSize;
    private float minTextSize = 0.0f;
    private float maxTextSize = -1.0f;
    private boolean flagUnused = false;

    public TornerexTextView(Context context) {
        super(context);
        initFontView(null);
    }

    public TornerexTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFontView(attrs);
    }

    public TornerexTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFontView(attrs);
    }

    private void initFontView(AttributeSet attrs) {
        // loadFontAttributes may call setTypeface, which reads this field, so these two lines must
        // stay in this order.
        fontViewBase = new TornerexFontViewBase(this);
        fontViewBase.loadFontAttributes(attrs);
        // Field initializers run after the super constructor, so take the spacing it applied.
        lineSpacingMultiplier = super.getLineSpacingMultiplier();
        lineSpacingExtra = super.getLineSpacingExtra();
        minTextSize = getResources().getDimension(R.dimen.font_view_min_text_size);
        textSize = getTextSize();
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // textStyle has no initializer, so a value stored here during the super constructor
        // survives.
        this.textStyle = style;
        Typeface typeface = null;
        if (fontViewBase != null) {
            typeface = fontViewBase.getTypeface(style);
        }

        if (typeface != null) {
            // One-argument form, because the font's typeface already matches the style.
            super.setTypeface(typeface);
        } else {
            super.setTypeface(tf, style);
        }
    }

    public void setTornerexFont(TornerexFont font) {
        // Reapplies the font with the style last passed to setTypeface.
        applyFont(font, getTextStyle());
    }

    public void applyFont(TornerexFont font, int style) {
        fontViewBase.setFont(font, style);
    }

    @Override
    public int getTextStyle() {
        return textStyle;
    }

    public TornerexFont getTornerexFont() {
        return fontViewBase.getFont();
    }

    public int getNumLines() {
        // 0 before the first measure, so the count is only meaningful after layout.
        int h = getMeasuredHeight();
        h = h - getTotalPaddingTop() - getTotalPaddingBottom();
        // Example: a measured 146 with 8px padding top and bottom leaves 130; at 40px lines that
        // is 3.
        return linesForHeight(h);
    }

    public int linesForHeight(int height) {
        // Integer division drops a partial line: 130 / 40 = 3.
        return height / getLineHeight();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // The super call comes first so the platform and the recorded values agree.
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

    @Override
    public float getLineSpacingMultiplier() {
        return lineSpacingMultiplier;
    }

    @Override
    public float getLineSpacingExtra() {
        return lineSpacingExtra;
    }

    @Override
    public int getMaxLines() {
        // The platform value follows XML, setLines, setMaxLines and setSingleLine alike.
        return super.getMaxLines();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        this.singleLine = singleLine;
        if (singleLine) {
            maxLines = 1;
        } else {
            maxLines = 0;
        }
    }

    @Override
    public void setTextSize(float size) {
        // TextView.setTextSize(float) forwards with SP units to the two-argument form, which lands
        // in the override below and stores the pixel value.
        textSize = size;
        super.setTextSize(size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        Context context = getContext();
        Resources r;

        if (context == null) {
            r = Resources.getSystem();
        } else {
            r = context.getResources();
        }

        // Stored in pixels: 14 sp at a scaled density of 2 gives 28.
        textSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        super.setTextSize(unit, size);
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    public float getMinTextSize() {
        // Returns the resource default from setup unless set; there is no -1 fallback here.
        return minTextSize;
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    public float getMaxTextSize() {
        // -1 follows the recorded textSize, for example 28 after setTextSize(14) at a scaled
        // density of 2.
        return maxTextSize == -1.0f ? textSize : maxTextSize;
    }

}
