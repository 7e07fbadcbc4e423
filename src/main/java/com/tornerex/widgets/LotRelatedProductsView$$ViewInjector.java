/*
 * Assigns LotRelatedProductsView's title, list and progress bar fields from id lookups, casting
 * each to its widget type. reset clears the same three fields.
 */
package com.tornerex.widgets;

import butterknife.ButterKnife.Finder;

public class LotRelatedProductsView$$ViewInjector {
  public static void inject(Finder finder, final LotRelatedProductsView target, Object source) {
    target.mTitle = (android.widget.TextView) finder.a(source, 2131755164, "field 'mTitle'");
    target.mLotList = (androidx.recyclerview.widget.RecyclerView) finder.a(source, 2131755492, "field 'mLotList'");
    target.mProgressBar = (android.widget.ProgressBar) finder.a(source, 2131755237, "field 'mProgressBar'");
  }

  public static void reset(LotRelatedProductsView target) {
    target.mTitle = null;
    target.mLotList = null;
    target.mProgressBar = null;
  }
}
