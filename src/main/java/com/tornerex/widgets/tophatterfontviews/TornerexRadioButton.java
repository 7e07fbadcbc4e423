/*
 * Radio button whose typeface goes through a TornerexFontViewBase. Setup reads no attributes and
 * copies no spacing, so the line-spacing getters report 1.0 and 0.0 until setLineSpacing is
 * called. Font changes pass through the setTypeface override, which asks the helper for a typeface
 * before falling back to the platform one. The size getters use the live text size when no bound
 * is set.
 */
package com.tornerex.widgets.tophatterfontviews;

import com.tornerex.R;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.tornerex.utils.TornerexFont;

/**
 * Deprecated. RadioButton with TornerexFont support. Only the context constructor exists, so the
 * font comes only from setTornerexFont.
 */
@Deprecated
public class TornerexRadioButton extends RadioButton implements TornerexFontView {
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

    public TornerexRadioButton(Context context) {
        super(context);
        initFontView(null);
    }

    private void initFontView(AttributeSet attrs) {
        fontViewBase = new TornerexFontViewBase(this);
        // attrs is always null here, so this loads nothing.
        fontViewBase.loadFontAttributes(attrs);
        // Minimum size in pixels from resources.
        minTextSize = getResources().getDimension(R.dimen.font_view_min_text_size);
        textSize = getTextSize();
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Stored so that setTornerexFont can reuse the style.
        textStyle = style;
        Typeface typeface = null;
        if (fontViewBase != null) {
            typeface = fontViewBase.getTypeface(style);
        }
        // Null when no font is set, so the platform typeface and style apply.
        if (typeface != null) {
            super.setTypeface(typeface);
        } else {
            super.setTypeface(tf, style);
        }
    }

    public void setTornerexFont(TornerexFont font) {
        applyFont(font, getTextStyle());
    }

    public void applyFont(TornerexFont font, int style) {
        // Has no effect when the font equals the current one.
        fontViewBase.setFont(font, style);
    }

    @Override
    public int getTextStyle() {
        return textStyle;
    }

    public TornerexFont getTornerexFont() {
        return fontViewBase.getFont();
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

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    public float getMinTextSize() {
        // -1 follows the live text size; any other value, including the resource default, is
        // returned as is.
        return minTextSize == -1.0f ? getTextSize() : minTextSize;
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    public float getMaxTextSize() {
        // The default is -1, so 42px text gives 42 until setMaxTextSize is called.
        return maxTextSize == -1.0f ? getTextSize() : maxTextSize;
    }

}
