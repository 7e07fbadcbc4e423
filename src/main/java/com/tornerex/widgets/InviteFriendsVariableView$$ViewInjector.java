/*
 * Binds the six child views of InviteFriendsVariableView by resource id, and clears them again in
 * reset. ButterKnife.inject on that view reaches the inject method here. That call must finish
 * before any of the view's measure, layout or listener methods touch those fields.
 */
package com.tornerex.widgets;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class InviteFriendsVariableView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InviteFriendsVariableView target, Object source) {
    // findRequiredView throws if no view has this id, and the quoted string only feeds that error
    // message. A view of another type fails the cast instead.
    target.titleView = (TextView) finder.findRequiredView(source, 2131755425, "field 'mTitle'");
    target.uniqueLinkContainer = (InviteFriendsVariableView$UniqueLinkContainerView) finder.findRequiredView(source, 2131755426, "field 'mUniqueLinkContainer'");
    target.facebookShareButton = (InviteFriendsVariableView$ShareButtonView) finder.findRequiredView(source, 2131755431, "field 'mFacebookShareContainer'");
    target.shareButton = (InviteFriendsVariableView$ShareButtonView) finder.findRequiredView(source, 2131755432, "field 'mShareContainer'");
    target.howItWorksView = (TextView) finder.findRequiredView(source, 2131755433, "field 'mHowItWorks'");
    target.stepsContainer = (LinearLayout) finder.findRequiredView(source, 2131755434, "field 'mStepsContainer'");
  }

  public static void reset(InviteFriendsVariableView target) {
    target.titleView = null;
    target.uniqueLinkContainer = null;
    target.facebookShareButton = null;
    target.shareButton = null;
    target.howItWorksView = null;
    target.stepsContainer = null;
  }
}
