/*
 * Lets TornerexFontViewBase check edit mode, read the current style and reapply the typeface on
 * its view.
 */
package com.tornerex.widgets.tophatterfontviews;

import android.graphics.Typeface;

@Deprecated
public interface TornerexFontView {
    public boolean isInEditMode();
    public int getTextStyle();
    public void setTypeface(Typeface tf, int style);
}
