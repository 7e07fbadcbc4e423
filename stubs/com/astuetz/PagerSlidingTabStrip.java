// Stand-in for PagerSlidingTabStrip (com.astuetz), which no registry serves: a row of tabs, one per
// page title of the bound ViewPager; tapping a tab selects its page, page changes reach the listener.
package com.astuetz;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PagerSlidingTabStrip extends HorizontalScrollView {
  private final LinearLayout tabsContainer;
  private ViewPager pager;
  private PagerAdapter adapter;
  private ViewPager.OnPageChangeListener delegatePageListener;
  private Typeface typeface;
  private int typefaceStyle;
  private int textSizePx;

  private final DataSetObserver adapterObserver = new DataSetObserver() {
    @Override
    public void onChanged() {
      rebuildTabs();
    }
  };

  private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      if (delegatePageListener != null) {
        delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
    }

    @Override
    public void onPageSelected(int position) {
      selectTab(position);
      if (delegatePageListener != null) {
        delegatePageListener.onPageSelected(position);
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      if (delegatePageListener != null) {
        delegatePageListener.onPageScrollStateChanged(state);
      }
    }
  };

  /**
   * The attributes go only to the scroll view. Unlike the library, which reads its
   * pstsIndicatorColor-style attributes and draws an indicator, underline and dividers, this stub
   * marks the current tab only through setSelected.
   */
  public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
    super(context, attrs);
    setFillViewport(true);
    setHorizontalScrollBarEnabled(false);
    tabsContainer = new LinearLayout(context);
    tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
    addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    textSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
  }

  /** Binds the tabs to the pager's pages; the tabs follow later changes of its adapter. */
  public void setViewPager(ViewPager pager) {
    if (this.pager != null) {
      this.pager.removeOnPageChangeListener(pageListener);
    }
    if (adapter != null) {
      adapter.unregisterDataSetObserver(adapterObserver);
    }
    this.pager = pager;
    // A pager with no adapter fails here with a NullPointerException, where the library throws
    // IllegalStateException. The library also rebuilds tabs only when its notifyDataSetChanged is
    // called; this stub follows the adapter's own notifications.
    adapter = pager.getAdapter();
    adapter.registerDataSetObserver(adapterObserver);
    pager.addOnPageChangeListener(pageListener);
    rebuildTabs();
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    delegatePageListener = listener;
  }

  public void setTypeface(Typeface typeface, int style) {
    this.typeface = typeface;
    typefaceStyle = style;
    updateTabStyles();
  }

  /** The tabs' text size in pixels. */
  public void setTextSize(int textSizePx) {
    this.textSizePx = textSizePx;
    updateTabStyles();
  }

  /** Rebuilds one tab per page title. */
  private void rebuildTabs() {
    tabsContainer.removeAllViews();
    int count = adapter.getCount();
    for (int i = 0; i < count; i++) {
      final int position = i;
      TextView tab = new TextView(getContext());
      tab.setText(adapter.getPageTitle(i));
      tab.setGravity(Gravity.CENTER);
      tab.setSingleLine();
      int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
      tab.setPadding(padding, 0, padding, 0);
      tab.setFocusable(true);
      tab.setOnClickListener(v -> pager.setCurrentItem(position));
      tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
    updateTabStyles();
    selectTab(pager.getCurrentItem());
  }

  private void updateTabStyles() {
    for (int i = 0; i < tabsContainer.getChildCount(); i++) {
      TextView tab = (TextView) tabsContainer.getChildAt(i);
      tab.setTypeface(typeface, typefaceStyle);
      tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
    }
  }

  private void selectTab(int position) {
    for (int i = 0; i < tabsContainer.getChildCount(); i++) {
      tabsContainer.getChildAt(i).setSelected(i == position);
    }
    if (position >= 0 && position < tabsContainer.getChildCount()) {
      smoothScrollTo(tabsContainer.getChildAt(position).getLeft(), 0);
    }
  }
}
