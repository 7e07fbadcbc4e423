/*
 * Wires a LotCardSeller to its views: inject looks up three required views by id in the given
 * source and stores them in the target's fields, then attaches click listeners to the view-all and
 * seller-name views that call the target's matching handlers. reset clears the three view fields
 * again.
 */
package com.tornerex.widgets;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.tornerex.R;

public class LotCardSeller$$ViewInjector {
  public static void inject(Finder finder, final com.tornerex.widgets.LotCardSeller target, Object source) {
    // findRequiredView fails when the source lacks the id, and the quoted text names the member in
    // that failure.
    target.sellerLotList = (androidx.recyclerview.widget.RecyclerView) finder.findRequiredView(source, R.id.seller_lots_list, "field 'mSellerLotList'");
    target.sellerLotContainer = (android.widget.FrameLayout) finder.findRequiredView(source, R.id.seller_lots_container, "field 'mSellerLotListContainer'");
    target.progressBar = (android.widget.ProgressBar) finder.findRequiredView(source, R.id.lot_card_progress_bar, "field 'mProgressBar'");
    View view;
    view = finder.findRequiredView(source, R.id.view_all, "method 'onViewAllClicked'");
    // One local variable serves both lookups, and each listener is attached before the next lookup
    // overwrites it.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewAllClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.seller_name, "method 'onSellerNameClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onSellerNameClicked();
        }
      });
  }

  public static void reset(com.tornerex.widgets.LotCardSeller target) {
    target.sellerLotList = null;
    target.sellerLotContainer = null;
    target.progressBar = null;
  }
}
