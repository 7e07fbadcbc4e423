/*
 * Text view that can show its text cut to a set number of lines or in full. On the first measure
 * it measures twice, capped and uncapped, and caches both content heights. Each later measure
 * picks the line cap from the expanded flag, then measures for real. expand, collapse and toggle
 * flip the flag, notify the listener and request a new layout. A collapsedMaxLines of 0 turns all
 * of this off.
 */
package com.tornerex.widgets.tophatterfontviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.tornerex.R;

@Deprecated
public class TornerexExpandableTextView extends TornerexTextView {

    /**
     * 0 disables collapsing; onMeasure then does a plain measure.
     */
    private int collapsedMaxLines = 0;
    private long expandDuration = 0;

    private TornerexExpandableTextView$OnExpandListener expandListener;
    /**
     * Defaults to true when the attribute is absent or attrs is null.
     */
    private boolean expanded = true;

    /**
     * -1 means not yet measured; both heights are content heights in pixels, with padding
     * excluded.
     */
    private int fullHeight = -1;
    private int collapsedHeight = -1;

    public TornerexExpandableTextView(Context context) {
        this(context, null);
    }

    public TornerexExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TornerexExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        // attrs is null from the one-argument constructor, and then every default below applies.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TornerexExpandableTextView, 0, 0);
        collapsedMaxLines = a.getInt(R.styleable.TornerexExpandableTextView_collapsedMaxLines, 0);
        expandDuration = a.getInt(R.styleable.TornerexExpandableTextView_expandDuration, -1);
        expanded = a.getBoolean(R.styleable.TornerexExpandableTextView_startExpanded, true);
        a.recycle();
    }

    public void setOnExpandListener(TornerexExpandableTextView$OnExpandListener listener) {
        expandListener = listener;
    }

    public void setCollapsedMaxLines(int collapsedMaxLines) {
        this.collapsedMaxLines = collapsedMaxLines;
        // Only the capped height depends on the line count, so only it is measured again.
        collapsedHeight = -1;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (collapsedMaxLines > 0) {
            // Only the measure pass that computes both heights counts as the first layout
            boolean firstLayout = true;
            // Example: collapsedMaxLines 3 with 20px lines gives a collapsedHeight of 60.
            if (collapsedHeight == -1) {
                setMaxLines(collapsedMaxLines);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                collapsedHeight = getMeasuredHeight() - getTotalPaddingTop() - getTotalPaddingBottom();
            } else {
                firstLayout = false;
            }

            if (fullHeight == -1) {
                setMaxLines(Integer.MAX_VALUE);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // Uncapped content height, for example 100 for five 20px lines.
                fullHeight = getMeasuredHeight() - getTotalPaddingTop() - getTotalPaddingBottom();
            } else {
                firstLayout = false;
            }

            if (!expanded) {
                // Example: 60 / 20 is 3 lines, which meets a cap of 3, so the cap applies; shorter
                // text is left uncapped.
                if (linesForHeight(collapsedHeight) >= collapsedMaxLines) {
                    setMaxLines(collapsedMaxLines);
                } else {
                    setMaxLines(Integer.MAX_VALUE);
                }
            } else {
                setMaxLines(Integer.MAX_VALUE);
            }

            if (firstLayout && expandListener != null) {
                // Reports once, from the pass that filled both caches, whether collapsing hides
                // any lines.
                expandListener.onStateChanged(isTruncated(), expanded);
            }
        }

        // Final measure with the chosen cap; the earlier passes only filled the caches.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean isTruncated() {
        // False before the first measure; with heights 60 and 100 it is true.
        return collapsedHeight != -1 && fullHeight != -1 && collapsedHeight < fullHeight;
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void collapse() {
        expanded = false;
        if (expandListener != null) {
            // The listener runs before the relayout, so the view still shows the old state when it
            // is called.
            expandListener.onCollapse();
        }
        requestLayout();
    }

    public void expand() {
        expanded = true;
        if (expandListener != null) {
            expandListener.onExpand();
        }
        requestLayout();
    }
}
