/*
 * Binds OneTapLoginActivity's greeting and switch-user fields and wires click listeners to its
 * switchUser and signIn methods. reset nulls the two stored fields.
 */
package com.tornerex.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class OneTapLoginActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OneTapLoginActivity target, Object source) {
    View view;
    target.greeting = (TextView) finder.findRequiredView(source, 2131755259, "field 'mGreeting'");
    view = finder.findRequiredView(source, 2131755261, "field 'mSwitchUser' and method 'switchUser'");
    target.switchUserButton = (TextView) view;
    view.setOnClickListener(new OneTapLoginActivity$$ViewInjector$1(target));
    // The sign-in view only gets a listener and is not stored on the activity, so reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, 2131755260, "method 'signIn'");
    view.setOnClickListener(new OneTapLoginActivity$$ViewInjector$2(target));
  }

  public static void reset(OneTapLoginActivity target) {
    target.greeting = null;
    target.switchUserButton = null;
  }
}
