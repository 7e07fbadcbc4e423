/*
 * Binds the reminders fragment's views. It stores the required empty view in mEmptyView and routes
 * clicks on a second required view to onBrowseCatalosClicked; reset clears only mEmptyView.
 */
package com.tornerex.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;

public class LotsReminderGridFragment$$ViewInjector {
  public static void inject(Finder finder, final com.tornerex.fragments.LotsReminderGridFragment target, Object source) {
    target.mEmptyView = finder.findRequiredView(source, 2131755019, "field 'mEmptyView'");
    View view;
    // The click view is not stored on the fragment; only its anonymous listener keeps a reference
    // to target.
    view = finder.findRequiredView(source, 2131755846, "method 'onBrowseCatalosClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.onBrowseCatalosClicked();
        }
      }
    );
  }

  public static void reset(com.tornerex.fragments.LotsReminderGridFragment target) {
    target.mEmptyView = null;
  }
}
