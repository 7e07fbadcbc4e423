/*
 * Binds the or-label, title, link and copy button of UniqueLinkContainerView, and routes copy
 * button clicks to its copyClick. It is reached through ButterKnife.inject in that view's
 * onFinishInflate.
 */
package com.tornerex.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

public class InviteFriendsVariableView$UniqueLinkContainerView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InviteFriendsVariableView$UniqueLinkContainerView target, Object source) {
    target.orText = (TextView) finder.findRequiredView(source, 2131755427, "field 'mOr'");
    target.titleText = (TextView) finder.findRequiredView(source, 2131755428, "field 'mTitle'");
    target.linkText = (TextView) finder.findRequiredView(source, 2131755429, "field 'mLink'");
    View view = finder.findRequiredView(source, 2131755430, "field 'mCopy' and method 'copyClick'");
    target.copyButton = (Button) view;
    // Each click calls copyClick with the clicked view. The final target parameter is what lets
    // the anonymous listener reach it.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View clicked) {
        target.copyClick(clicked);
      }
    });
  }

  public static void reset(InviteFriendsVariableView$UniqueLinkContainerView target) {
    target.orText = null;
    target.titleText = null;
    target.linkText = null;
    target.copyButton = null;
  }
}
