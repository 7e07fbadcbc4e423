/*
 * Binds the alert's title, message and three button views to an AlertDialogFragment and routes
 * each button's click to positiveClicked, negativeClicked or neutralClicked; reset nulls the five
 * fields. The fragment injects from onCreateDialog and resets in onDestroyView.
 */
package com.tornerex.fragments.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

// Butter Knife 6 injector of AlertDialogFragment, in the generated style of the others (the first
// commit lacks it; its subclasses' injectors call it). Every view is optional: subclass layouts
// hold only some of them.
public class AlertDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tornerex.fragments.dialog.AlertDialogFragment target, Object source) {
    View view;
    // An optional lookup leaves the field null when the id is absent; the fragment's show helper
    // skips null views, so a layout may leave out any of them.
    view = finder.findOptionalView(source, com.tornerex.R.id.title);
    target.titleView = (TextView) view;
    view = finder.findOptionalView(source, com.tornerex.R.id.message);
    target.messageView = (TextView) view;
    view = finder.findOptionalView(source, com.tornerex.R.id.positive_btn);
    target.positiveButton = (TextView) view;
    // No listener is set for a missing button, so only buttons present in the layout can report
    // clicks.
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.positiveClicked();
        }
      });
    }
    view = finder.findOptionalView(source, com.tornerex.R.id.negative_btn);
    target.negativeButton = (TextView) view;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.negativeClicked();
        }
      });
    }
    view = finder.findOptionalView(source, com.tornerex.R.id.neutral_btn);
    target.neutralButton = (TextView) view;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.neutralClicked();
        }
      });
    }
  }

  /**
   * Runs in onDestroyView so the fragment keeps no views after they are gone.
   */
  public static void reset(com.tornerex.fragments.dialog.AlertDialogFragment target) {
    target.titleView = null;
    target.messageView = null;
    target.positiveButton = null;
    target.negativeButton = null;
    target.neutralButton = null;
  }
}
