/*
 * ImageView that keeps a checked flag, exposes it through Checkable, and adds state_checked to its
 * drawable state so state-list drawables can reflect it. An optional listener hears about each
 * change.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable {
    private static final int[] checkedStateSet = { android.R.attr.state_checked };
    private boolean checked = false;
    private CheckableImageView$OnCheckedChangeListener checkedChangeListener;

    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change does anything: setting the same value again neither notifies the
        // listener nor refreshes the drawable. The listener runs before the drawable state is
        // refreshed.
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
        // One extra slot is reserved for state_checked, which is merged in only while the view is
        // checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    public void setOnCheckedChangeListener(CheckableImageView$OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }
}
