/*
 * Binds the image and the button inside one ShareButtonView. It runs from that view's
 * onFinishInflate, so the stored text and drawable are applied only after this succeeds.
 */
package com.tornerex.widgets;

import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class InviteFriendsVariableView$ShareButtonView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InviteFriendsVariableView$ShareButtonView target, Object source) {
    target.imageView = (ImageView) finder.findRequiredView(source, 2131755670, "field 'mImageView'");
    target.button = (Button) finder.findRequiredView(source, 2131755671, "field 'mButton'");
  }

  public static void reset(InviteFriendsVariableView$ShareButtonView target) {
    target.imageView = null;
    target.button = null;
  }
}
