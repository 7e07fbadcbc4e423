/*
 * Fills the four view fields of a LotHeaderFragment from finder.a results cast to their widget
 * types, and gives the details view a click listener that calls openLotActivity; reset clears the
 * four fields.
 */
package com.tornerex.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

public class LotHeaderFragment$$ViewInjector {
  public static void inject(Finder finder, final com.tornerex.fragments.LotHeaderFragment target, Object source) {
    target.lotImageView = (ImageView) finder.a(source, 2131755488, "field 'mLotImageView'");
    target.lotTitleView = (TextView) finder.a(source, 2131755489, "field 'mLotTitleTextView'");
    target.sellerView = (TextView) finder.a(source, 2131755490, "field 'mSellerTextView'");
    View view;
    // One lookup serves both the field and the click binding, so the view that is tapped is the
    // one stored in viewDetailsView.
    view = finder.a(source, 2131755491, "field 'mViewDetails' and method 'onViewDetailsClick'");
    target.viewDetailsView = (TextView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        android.view.View p0
      ) {
        target.openLotActivity();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listener stays on the view.
   */
  public static void reset(com.tornerex.fragments.LotHeaderFragment target) {
    target.lotImageView = null;
    target.lotTitleView = null;
    target.sellerView = null;
    target.viewDetailsView = null;
  }
}
