/*
 * Wires the signup dialog's own views onto a SignupDialogFragment after handing the inherited
 * fields to SignupFragment's injector, and reset clears them in the same order. The account
 * spinner is looked up as optional, so a layout without it leaves the field null. The other four
 * are required, and the string passed with each names the field in ButterKnife's missing-view
 * error.
 */
package com.tornerex.fragments;

import butterknife.ButterKnife;

public class SignupDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tornerex.fragments.SignupDialogFragment target, Object source) {
    com.tornerex.fragments.SignupFragment$$ViewInjector.inject(finder, target, source);
    target.accountSpinner = (android.widget.Spinner) finder.findOptionalView(source, 2131755461);
    target.forgotPasswordLink = (android.widget.TextView) finder.findRequiredView(source, 2131755463, "field 'mLnkForgotPassword'");
    target.requestMergeCheckBox = (android.widget.CheckBox) finder.findRequiredView(source, 2131755465, "field 'mChkRequestMerge'");
    target.requestMergeLayout = (android.view.ViewGroup) finder.findRequiredView(source, 2131755464, "field 'mLayoutChkRequestMerge'");
    target.requestMergeText = (android.widget.TextView) finder.findRequiredView(source, 2131755466, "field 'mTxtChkRequestMerge'");
  }

  public static void reset(com.tornerex.fragments.SignupDialogFragment target) {
    com.tornerex.fragments.SignupFragment$$ViewInjector.reset(target);
    target.accountSpinner = null;
    target.forgotPasswordLink = null;
    target.requestMergeCheckBox = null;
    target.requestMergeLayout = null;
    target.requestMergeText = null;
  }
}
