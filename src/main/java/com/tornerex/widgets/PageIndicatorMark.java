/*
 * A bare checkable View for page indicators: setChecked and toggle flip one boolean, notify an
 * optional listener and refresh the drawable state. onCreateDrawableState then adds state_checked,
 * so a background selector can draw the checked look. The listener is held in a single field, so
 * setting a new one replaces the old.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class PageIndicatorMark extends View implements Checkable {

    private static final int[] checkedStateSet = {android.R.attr.state_checked};

    private boolean checked = false;
    private PageIndicatorMark$OnCheckedChangeListener checkedChangeListener;

    public PageIndicatorMark(Context context) {
        super(context);
    }

    public PageIndicatorMark(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicatorMark(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change notifies and refreshes, so repeated setChecked(true) calls fire the
        // listener once. The listener runs before refreshDrawableState, so it sees the new value
        // while the old drawable is still shown.
        if (this.checked != checked) {
            this.checked = checked;

            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(this, this.checked);
            }

            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that mergeDrawableStates has room for the single checked
        // state.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }

        return drawableState;
    }

    public void setOnCheckedChangeListener(PageIndicatorMark$OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }
}
