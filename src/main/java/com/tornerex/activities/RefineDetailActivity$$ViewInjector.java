/*
 * Binds RefineDetailActivity's single list field to its view through the ButterKnife finder, which
 * fails with the quoted name if the view is absent, and reset clears it again.
 */
package com.tornerex.activities;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public class RefineDetailActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final RefineDetailActivity target, Object source)
  {
    target.refineDetailList = ((RecyclerView)finder.findRequiredView(source, 2131755265, "field 'mRefineDetailList'"));
  }

  public static void reset(RefineDetailActivity target)
  {
    target.refineDetailList = null;
  }
}
