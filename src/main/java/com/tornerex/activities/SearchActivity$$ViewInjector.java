/*
 * Binds and clears the suggestion list of a SearchActivity: inject looks up the required view by
 * id and stores it in the target's field, and reset sets that field back to null.
 */
package com.tornerex.activities;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife.Finder;

import com.tornerex.R;

public class SearchActivity$$ViewInjector {
  /**
   * The lookup fails if the layout has no R.id.suggestion_list view, so a missing view shows up
   * when inject runs rather than later.
   */
  public static void inject(Finder finder, final SearchActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.suggestion_list, "field 'mSuggestionList'");
    target.suggestionList = (RecyclerView) view;
  }

  public static void reset(SearchActivity target) {
    target.suggestionList = null;
  }
}
