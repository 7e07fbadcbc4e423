package com.tornerex.activities;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * Binds the activity's views by id. Each is required, so binding fails if the layout lacks one.
 */
public class RefineActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder paramFinder, final RefineActivity paramRefineActivity, Object paramObject)
  {
    paramRefineActivity.refineContainer = ((LinearLayout)paramFinder.findRequiredView(paramObject, 2131755262, "field 'mRefineContainer'"));
    paramRefineActivity.refineState = ((TextView)paramFinder.findRequiredView(paramObject, 2131755263, "field 'mRefineState'"));
    paramRefineActivity.refineList = ((RecyclerView)paramFinder.findRequiredView(paramObject, 2131755264, "field 'mRefineList'"));
    paramRefineActivity.progressBar = ((ProgressBar)paramFinder.findRequiredView(paramObject, 2131755237, "field 'mProgressBar'"));
  }

  /**
   * Clears the bound views so the activity no longer holds them.
   */
  public static void reset(RefineActivity paramRefineActivity)
  {
    paramRefineActivity.refineContainer = null;
    paramRefineActivity.refineState = null;
    paramRefineActivity.refineList = null;
    paramRefineActivity.progressBar = null;
  }
}
