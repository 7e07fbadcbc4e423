/*
 * Copies the three required views of a GroupedCatalogListFragment into its fields by resource id,
 * casting each to its widget type; reset clears those same three fields.
 */
package com.tornerex.fragments;

import androidx.viewpager.widget.ViewPager;
import android.widget.ProgressBar;

import butterknife.ButterKnife.Finder;

import com.astuetz.PagerSlidingTabStrip;

public class GroupedCatalogListFragment$$ViewInjector {
  public static void inject(Finder finder, final com.tornerex.fragments.GroupedCatalogListFragment target, Object source) {
    // findRequiredView fails with the quoted field description when the id is absent, so a layout
    // missing any of these views stops injection.
    target.catalogPager = (ViewPager) finder.findRequiredView(source, 2131755421, "field 'mCatalogPager'");
    target.tabStrip = (PagerSlidingTabStrip) finder.findRequiredView(source, 2131755420, "field 'mTabs'");
    target.spinner = (ProgressBar) finder.findRequiredView(source, 2131755237, "field 'mSpinner'");
  }

  public static void reset(com.tornerex.fragments.GroupedCatalogListFragment target) {
    target.catalogPager = null;
    target.tabStrip = null;
    target.spinner = null;
  }
}
