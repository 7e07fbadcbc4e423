package com.tornerex.activities;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/**
 * Binds the list view. It is required, so binding fails if the layout lacks it.
 */
public class RefineDetailActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder paramFinder, final RefineDetailActivity paramRefineDetailActivity, Object paramObject)
  {
    paramRefineDetailActivity.refineDetailList = ((RecyclerView)paramFinder.findRequiredView(paramObject, 2131755265, "field 'mRefineDetailList'"));
  }

  public static void reset(RefineDetailActivity paramRefineDetailActivity)
  {
    paramRefineDetailActivity.refineDetailList = null;
  }
}
