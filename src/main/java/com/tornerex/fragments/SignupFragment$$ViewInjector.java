/*
 * Copies the sign-up views found in source into a SignupFragment's fields and wires the toggle and
 * submit clicks; reset nulls the same six fields. The fragment runs inject from onViewCreated and
 * reset from onDestroyView, so the fields hold views only in between.
 */
package com.tornerex.fragments;

import android.view.View;

import butterknife.ButterKnife;

// Butter Knife 6 injector of SignupFragment; SignupDialogFragment's injector calls it. The link and
// learn-more views are optional: the dialog's layouts hold them, the onboarding page has the link
// only.
public class SignupFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tornerex.fragments.SignupFragment target, Object source) {
    View view;
    // A required view missing from source makes the finder throw, and the quoted field name
    // appears in the error message.
    target.emailField = (android.widget.EditText) finder.findRequiredView(source, com.tornerex.R.id.signup_email, "field 'mEmailField'");
    target.passwordField = (android.widget.EditText) finder.findRequiredView(source, com.tornerex.R.id.signup_password, "field 'mPasswordField'");
    target.titleText = (android.widget.TextView) finder.findRequiredView(source, com.tornerex.R.id.signup_title, "field 'mTitleText'");
    view = finder.findOptionalView(source, com.tornerex.R.id.signup_toggle);
    target.loginSignupText = (android.widget.TextView) view;
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View p0) {
          // Flips between the two modes: mode 1 gives 0 and any other value gives 1, and setMode
          // then redraws the title, button and toggle texts for the new mode.
          target.setMode(target.mode == 1 ? 0 : 1);
        }
      });
    }
    target.learnMoreText = (android.widget.TextView) finder.findOptionalView(source, com.tornerex.R.id.signup_learn_more);
    view = finder.findRequiredView(source, com.tornerex.R.id.signup_submit, "field 'mSubmitButton' and method 'submit'");
    target.submitButton = (android.widget.Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.submit();
      }
    });
  }

  /**
   * Runs from onDestroyView so the fragment does not keep views of a destroyed layout.
   */
  public static void reset(com.tornerex.fragments.SignupFragment target) {
    target.emailField = null;
    target.passwordField = null;
    target.titleText = null;
    target.loginSignupText = null;
    target.learnMoreText = null;
    target.submitButton = null;
  }
}
