/*
 * A horizontal RecyclerView that turns a fling into one smooth scroll, so the list moves by about
 * one item in the fling's direction. It also reports an idle state to its scroll listener when a
 * child attaches at index 0. It works only with a LinearLayoutManager, and the listener must be
 * registered through setOnScrollListener before any child attaches.
 */
package com.tornerex.widget.slot;

import android.content.Context;
import android.content.res.Resources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * RecyclerView with horizontal snapping support.
 */
public final class BuyNowSlotRecyclerView extends RecyclerView {

  // Screen width in pixels
  private int screenWidthPx;

  private OnScrollListener scrollListener;

  public BuyNowSlotRecyclerView(Context context) {
    super(context);
    init();
  }

  public BuyNowSlotRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public BuyNowSlotRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    Resources resources = getResources();
    setItemAnimator(null);

    // The screen width is converted from dp to pixels with the display density. For example, 360dp
    // at density 3 gives 1080px.
    screenWidthPx = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, resources.getConfiguration().screenWidthDp,
        resources.getDisplayMetrics()
    );
  }

  @Override
  public boolean fling(int velocityX, int velocityY) {
    // The cast fails unless the layout manager is a LinearLayoutManager.
    final LinearLayoutManager layout = (LinearLayoutManager) getLayoutManager();
    final int last = layout.findLastVisibleItemPosition();
    final View firstView = layout.findViewByPosition(layout.findFirstVisibleItemPosition());
    final View lastView = layout.findViewByPosition(last);
    // With no visible first or last view there is nothing to measure, so the default fling is
    // used.
    if (firstView == null || lastView == null) {
      return super.fling(velocityX, velocityY);
    }

    // Edge positions of the last and first visible items when centered on screen
    final int leftItemPadding = (screenWidthPx - lastView.getWidth()) / 2;
    // This is where the first view's right edge would sit if that view were centered. For a 1080px
    // screen and an 800px view it is 140 + 800 = 940.
    final int rightItemPadding =
        (screenWidthPx - firstView.getWidth()) / 2 + firstView.getWidth();

    // This is how far the last view's left edge must move to reach its centered spot. With its
    // left edge at 900 and a padding of 140, the list scrolls by 760.
    final int rightAbsOffset = (lastView.getLeft() - leftItemPadding);
    // With the first view's right edge at 300 and a centered right edge of 940, the list scrolls
    // back by 640.
    final int leftAbsOffset = (rightItemPadding - firstView.getRight());

    // A positive velocity moves toward later items. A zero or negative velocity takes the backward
    // branch.
    if (velocityX > 0) {
      smoothScrollBy(rightAbsOffset, 0);
    } else {
      smoothScrollBy(-leftAbsOffset, 0);
    }
    // Returning true marks the fling as handled, so no inertial fling follows the smooth scroll.
    return true;
  }

  @Override
  public void onChildAttachedToWindow(View child) {
    super.onChildAttachedToWindow(child);
    // This checks the child's index among the attached children, not its adapter position.
    if (indexOfChild(child) == 0) {
      scrollListener.onScrollStateChanged(this, SCROLL_STATE_IDLE);
    }
  }

  @Override
  public void setOnScrollListener(OnScrollListener listener) {
    super.setOnScrollListener(listener);
    // The reference is kept because onChildAttachedToWindow calls the listener directly.
    scrollListener = listener;
  }
}
