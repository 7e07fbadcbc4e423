/*
 * Lets its owner switch off swiping while setCurrentItem still moves the page. When the flag is
 * false, both touch hooks answer false without calling ViewPager.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The older onboarding's pager: a ViewPager whose swiping can be turned off, leaving setCurrentItem
 * to move it.
 */
public class SwipeableViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public SwipeableViewPager(Context context) {
        super(context);
    }

    public SwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When swiping is off the pager never claims a gesture, so its children still get every
        // touch.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When swiping is off the touch is not consumed and goes back up to the parent.
        return swipeEnabled && super.onTouchEvent(event);
    }
}
