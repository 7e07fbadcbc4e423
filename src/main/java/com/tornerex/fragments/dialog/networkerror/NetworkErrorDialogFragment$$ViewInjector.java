/*
 * Binds the dialog's two layout containers from an inflated view onto the fragment after the
 * parent injector binds the inherited views; reset clears them after the parent reset.
 */
package com.tornerex.fragments.dialog.networkerror;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.tornerex.fragments.dialog.AlertDialogFragment$$ViewInjector;

public class NetworkErrorDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NetworkErrorDialogFragment target, Object source) {
    AlertDialogFragment$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails when the id is absent from source; the quoted field name is only used
    // in that error.
    view = (View) finder.findRequiredView(source, 2131755391, "field 'mLayoutReconnectWait'");
    target.layoutReconnectWait = (ViewGroup) view;
    view = (View) finder.findRequiredView(source, 2131755390, "field 'mLayoutReconnect'");
    target.layoutReconnect = (ViewGroup) view;
  }

  public static void reset(NetworkErrorDialogFragment target) {
    AlertDialogFragment$$ViewInjector.reset(target);
    target.layoutReconnectWait = null;
    target.layoutReconnect = null;
  }
}
