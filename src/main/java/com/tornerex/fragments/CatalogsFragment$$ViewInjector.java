/*
 * Binds the view with the platform list id from the source into the fragment's recyclerView field,
 * failing when it is missing; reset clears that field again.
 */
package com.tornerex.fragments;

import butterknife.ButterKnife.Finder;

public class CatalogsFragment$$ViewInjector {
  public static void inject(Finder finder, final com.tornerex.fragments.CatalogsFragment target, Object source) {
    target.recyclerView = (androidx.recyclerview.widget.RecyclerView) finder.findRequiredView(source, android.R.id.list, "field 'mRecyclerView'");
  }

  public static void reset(com.tornerex.fragments.CatalogsFragment target) {
    target.recyclerView = null;
  }
}
