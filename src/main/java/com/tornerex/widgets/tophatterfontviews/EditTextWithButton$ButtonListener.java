/*
 * Callback for a release over the edit text's right-hand icon.
 */
package com.tornerex.widgets.tophatterfontviews;

public interface EditTextWithButton$ButtonListener {
    public void onIconClick();
}
