/*
 * Binds OneTimeNotice's text view and dismiss button by id through findRequiredView. It routes
 * dismiss clicks to onDismiss through an anonymous listener that captures target. reset nulls both
 * fields while the listener stays on the view.
 */
package com.tornerex.widgets;

import android.view.View;

import butterknife.ButterKnife.Finder;

public class OneTimeNotice$$ViewInjector {
  public static void inject(Finder finder, final OneTimeNotice target, Object source) {
    target.mNoticeTextView = (android.widget.TextView) finder.findRequiredView(source, 2131755841, "field 'mNoticeTextView'");
    View view;
    view = finder.findRequiredView(source, 2131755842, "field 'mDismissButton' and method 'onDismiss'");
    target.mDismissButton = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onDismiss();
        }
      });
  }

  public static void reset(OneTimeNotice target) {
    target.mNoticeTextView = null;
    target.mDismissButton = null;
  }
}
