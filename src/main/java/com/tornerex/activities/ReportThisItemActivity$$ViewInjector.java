/*
 * Connects ReportThisItemActivity's five view fields to the layout and wires up its submit button.
 * inject looks up each required view by id in source through the ButterKnife finder, which fails
 * with the quoted description if a view is absent. The button view also gets a click listener that
 * calls reportThitItem on the activity. reset clears all five fields but leaves the listener
 * attached to the view.
 */
package com.tornerex.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import butterknife.ButterKnife;

public class ReportThisItemActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder paramFinder, final ReportThisItemActivity paramReportThisItemActivity, Object paramObject)
  {
    paramReportThisItemActivity.reportReasonGroup = ((RadioGroup)paramFinder.findRequiredView(paramObject, 2131755267, "field 'mReportReasonGroup'"));
    paramReportThisItemActivity.progressCircle = ((ProgressBar)paramFinder.findRequiredView(paramObject, 2131755270, "field 'mProgressCircle'"));
    paramReportThisItemActivity.reportItemContainer = ((ScrollView)paramFinder.findRequiredView(paramObject, 2131755266, "field 'mReportItemContainer'"));
    paramReportThisItemActivity.reasonsTextBox = ((EditText)paramFinder.findRequiredView(paramObject, 2131755268, "field 'mReasonsTextBox'"));
    // The button is fetched once as a plain View, so the same reference can be cast for the field
    // and also receive the click listener.
    View localView = (View)paramFinder.findRequiredView(paramObject, 2131755269, "field 'mReportItemButton' and method 'reportThitItem'");
    paramReportThisItemActivity.reportItemButton = ((Button)localView);
    localView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        paramReportThisItemActivity.reportThitItem();
      }
    });
  }

  public static void reset(ReportThisItemActivity paramReportThisItemActivity)
  {
    paramReportThisItemActivity.reportReasonGroup = null;
    paramReportThisItemActivity.progressCircle = null;
    paramReportThisItemActivity.reportItemContainer = null;
    paramReportThisItemActivity.reasonsTextBox = null;
    paramReportThisItemActivity.reportItemButton = null;
  }
}
