/*
 * Callback through which a checkable mark reports its view and its new checked state.
 */
package com.tornerex.widgets;

import android.view.View;

public interface PageIndicatorMark$OnCheckedChangeListener {
    void onCheckedChanged(View view, boolean isChecked);
}
