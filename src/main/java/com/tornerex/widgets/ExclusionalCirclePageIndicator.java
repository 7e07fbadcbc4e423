/*
 * Draws page dots for a ViewPager and relays its page events. setViewPager registers the view as
 * the pager's page listener. onDraw reads the adapter's count and the current item on each redraw,
 * and each page selection triggers a redraw. All three page callbacks are passed on to the
 * optional listener.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.HashSet;
import java.util.Set;

/**
 * The older onboarding's page dots: one circle for each page of the pager except the excluded ones,
 * the current page's filled. Page changes are passed on to the listener set with
 * setOnPageChangeListener.
 */
public class ExclusionalCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Set<Integer> excluded = new HashSet<>();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public ExclusionalCirclePageIndicator(Context context) {
        super(context);
    }

    public ExclusionalCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Without this registration onPageSelected never runs, so the filled dot would not follow
        // the pager.
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setExcludedPositions(int... positions) {
        // Each call replaces the whole excluded set; a call with no positions shows every page
        // again.
        excluded.clear();
        for (int position : positions) {
            excluded.add(position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        // Circles get half the view's height as their diameter. With a height of 40 the radius is
        // 10, the first centre is at x 20 and each next one is 30 further on, so there is a gap of
        // 10 between circles.
        float radius = getHeight() / 4f;
        float x = radius * 2;
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            // An excluded page leaves no gap, because x only advances for drawn circles.
            if (excluded.contains(i)) {
                continue;
            }
            paint.setStyle(i == viewPager.getCurrentItem() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
            x += radius * 3;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // The redraw comes before the listener call, so the dots change even if the listener
        // throws.
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
