/*
 * Binds the four views RefineActivity reads into its fields and clears them again. inject looks up
 * each view by id in source through the ButterKnife finder, which fails with the quoted field name
 * if a required view is absent. reset sets all four fields back to null.
 */
package com.tornerex.activities;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

public class RefineActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final RefineActivity target, Object source)
  {
    target.refineContainer = ((LinearLayout)finder.findRequiredView(source, 2131755262, "field 'mRefineContainer'"));
    target.refineState = ((TextView)finder.findRequiredView(source, 2131755263, "field 'mRefineState'"));
    target.refineList = ((RecyclerView)finder.findRequiredView(source, 2131755264, "field 'mRefineList'"));
    target.progressBar = ((ProgressBar)finder.findRequiredView(source, 2131755237, "field 'mProgressBar'"));
  }

  public static void reset(RefineActivity target)
  {
    target.refineContainer = null;
    target.refineState = null;
    target.refineList = null;
    target.progressBar = null;
  }
}
