/*
 * Puts a tappable icon in the right compound-drawable slot of an edit text and treats a release
 * over that strip as a click. Setup takes the icon from an existing right drawable, the buttonIcon
 * attribute, a subclass id or a platform fallback, in that order. It then sizes the icon, shows it
 * and routes touches through onTouch. A click runs the onIconClick hook first, then any
 * ButtonListener. Touches elsewhere go to the listener stored by setOnTouchListener.
 */
package com.tornerex.widgets.tophatterfontviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tornerex.R;

@Deprecated
public class EditTextWithButton extends TornerexEditText implements View.OnTouchListener {

    protected OnTouchListener touchListener;
    protected EditTextWithButton$ButtonListener buttonListener;

    protected Drawable iconDrawable;
    protected Drawable customIcon;
    protected int iconWidth;
    protected int iconHeight;

    public EditTextWithButton(Context context) {
        super(context);
        initIcon();
    }

    public EditTextWithButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFontView(attrs);
    }

    public EditTextWithButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFontView(attrs);
    }

    private void initIcon() {
        // Index 2 is the right drawable in left, top, right, bottom order; one set in XML wins
        // over every other source.
        iconDrawable = getCompoundDrawables()[2];
        if (null == iconDrawable) {
            if (customIcon != null) {
                iconDrawable = customIcon;
            } else {
                // An id of 0 means no subclass icon, so the platform fallback is used.
                int resourceId = getDefaultIconId();
                if (resourceId == 0) {
                    resourceId = getFallbackIconId();
                }

                iconDrawable = getResources().getDrawable(resourceId);
            }
        }

        // setCompoundDrawables draws with the bounds a drawable already has, so they are set once
        // here.
        iconDrawable.setBounds(0, 0, getDrawableWidth(), getDrawableHeight());
        setIconVisible(true);
        // Calls super because the override below only stores the caller's listener.
        super.setOnTouchListener(this);
    }

    private void initFontView(AttributeSet attrs) {
        // Must run before initIcon, which reads customIcon and the sizes.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EditTextWithButton);
        customIcon = a.getDrawable(R.styleable.EditTextWithButton_buttonIcon);
        iconWidth = a.getDimensionPixelSize(R.styleable.EditTextWithButton_buttonIconWidth, 0);
        iconHeight = a.getDimensionPixelSize(R.styleable.EditTextWithButton_buttonIconHeight, 0);
        a.recycle();
        initIcon();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    public void setListener(EditTextWithButton$ButtonListener listener) {
        buttonListener = listener;
    }

    protected int getDefaultIconId() {
        return 0;
    }

    protected int getFallbackIconId() {
        return android.R.drawable.presence_offline;
    }

    protected void onIconClick() {
        // Up to subclasses
    }

    private int getDrawableWidth() {
        // 0, the attribute default, means intrinsic size: iconWidth 0 with a 48px drawable gives
        // 48.
        return iconWidth == 0 ? iconDrawable.getIntrinsicWidth() : iconWidth;
    }
    private int getDrawableHeight() {
        return iconHeight == 0 ? iconDrawable.getIntrinsicHeight() : iconHeight;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Taps count only while the icon is in the right slot, so setIconVisible(false) also
        // disables the button.
        if (getCompoundDrawables()[2] != null) {
            // Example: width 400, right padding 16 and icon width 48 give a hit zone of x > 336.
            boolean tappedX = event.getX() > (getWidth() - getPaddingRight() - getDrawableWidth());
            if (tappedX) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onIconClick();
                    if (buttonListener != null) {
                        buttonListener.onIconClick();
                    }
                }
                // Every event in the zone is consumed, so the edit text does not react there; only
                // the release counts as a click.
                return true;
            }
        }
        // Returning false when there is no listener lets the edit text handle the touch itself.
        return touchListener != null && touchListener.onTouch(v, event);
    }

    protected void setIconVisible(boolean visible) {
        Drawable right = null;
        if (visible) {
            right = iconDrawable;
        }
        // Keeps the other three drawables and swaps only the right one.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }
}
