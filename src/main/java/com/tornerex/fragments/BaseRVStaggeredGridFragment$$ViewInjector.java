/*
 * Binds the two views a grid fragment needs from an inflated layout: inject looks up the list and
 * progress views by id and throws if either is missing, and reset sets both fields back to null.
 */
package com.tornerex.fragments;

import butterknife.ButterKnife;

public class BaseRVStaggeredGridFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tornerex.fragments.BaseRVStaggeredGridFragment target, Object source) {
    target.recyclerView = (androidx.recyclerview.widget.RecyclerView) finder.findRequiredView(source, android.R.id.list, "field 'mRecyclerView'");
    target.progressBar = (android.widget.ProgressBar) finder.findRequiredView(source, com.tornerex.R.id.fragment_catalog_search_progress, "field 'mProgressBar'");
  }

  public static void reset(com.tornerex.fragments.BaseRVStaggeredGridFragment target) {
    target.recyclerView = null;
    target.progressBar = null;
  }
}
