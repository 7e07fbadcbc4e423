/*
 * Binds the number, header and body text views of one how-it-works step row. HowItWorksStepsView
 * calls this through ButterKnife.inject right after inflating its layout, so bind and onMeasure
 * can rely on the fields.
 */
package com.tornerex.widgets;

import android.widget.TextView;

import butterknife.ButterKnife;

public class InviteFriendsVariableView$HowItWorksStepsView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InviteFriendsVariableView$HowItWorksStepsView target, Object source) {
    target.stepNumber = (TextView) finder.findRequiredView(source, 2131755667, "field 'mStepNumber'");
    target.stepHeader = (TextView) finder.findRequiredView(source, 2131755668, "field 'mStepHeader'");
    target.stepBody = (TextView) finder.findRequiredView(source, 2131755669, "field 'mStepBody'");
  }

  public static void reset(InviteFriendsVariableView$HowItWorksStepsView target) {
    target.stepNumber = null;
    target.stepHeader = null;
    target.stepBody = null;
  }
}
