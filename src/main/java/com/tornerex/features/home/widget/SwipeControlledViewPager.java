package com.tornerex.features.home.widget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * View pager with swipe controls enabled/disabled
 */
public class SwipeControlledViewPager extends ViewPager {

    // True if we should respond to swipe touch events, false if we should not.
    private boolean swipeEnabled;

    /**
     * Swiping starts disabled; setSwipeEnabled(true) turns it on.
     */
    public SwipeControlledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeEnabled = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, the pager never sees the event and reports it unhandled, so it cannot be
        // dragged.
        return swipeEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, the pager never intercepts, so touches always reach the child views.
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
