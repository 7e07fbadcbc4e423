package com.tornerex.fragments.dialog;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;

import com.tornerex.utils.DialogUtils;

/**
 * Button setters throw NoSuchMethodError, which is an Error, so a catch of Exception does not stop
 * it.
 */
public class ProgressDialogFragment$Builder extends AlertDialogFragment$Builder {

  /**
   * Dialogs from this builder can be cancelled unless setCancelable(false) is called.
   */
  private boolean cancelable = true;

  @Override
  public AlertDialogFragment show(final FragmentManager fm, final String tag) {
    return showDialog(fm, tag);
  }

  ProgressDialogFragment$Builder() {
    super();
  }

  public ProgressDialogFragment$Builder setCancelable(boolean cancelable) {
    this.cancelable = cancelable;
    return this;
  }

  /**
   * Overriden to prevent calls. Positive btn is not used for this dialog. Throws
   * {@link NoSuchMethodError}
   */
  @Override
  public AlertDialogFragment$Builder setPositiveBtnText(String txt) {
    throw new NoSuchMethodError();
  }

  /**
   * Overriden to prevent calls. Positive btn is not used for this dialog. Throws
   * {@link NoSuchMethodError}
   */
  @Override
  public AlertDialogFragment$Builder setPositiveBtnTextResId(int resId) {
    throw new NoSuchMethodError();
  }

  /**
   * Overriden to prevent calls. Neutral btn is not used for this dialog. Throws
   * {@link NoSuchMethodError}
   */
  @Override
  public AlertDialogFragment$Builder setNeutralBtnTextResId(int resId) {
    throw new NoSuchMethodError();
  }

  /**
   * Overriden to prevent calls. Negative btn is not used for this dialog. Throws
   * {@link NoSuchMethodError}
   */
  @Override
  public AlertDialogFragment$Builder setNegativeBtnText(String txt) {
    throw new NoSuchMethodError();
  }

  /**
   * Overriden to prevent calls. Negative btn is not used for this dialog. Throws
   * {@link NoSuchMethodError}
   */
  @Override
  public AlertDialogFragment$Builder setNegativeBtnTextResId(int resId) {
    throw new NoSuchMethodError();
  }

  /**
   * Adds the cancelable flag to the arguments used for construction of a
   * {@link ProgressDialogFragment} instance.
   */
  @Override
  public Bundle buildArguments() {
    final Bundle args = super.buildArguments();
    // Always written, so the fragment's false default only applies to arguments built elsewhere.
    args.putBoolean(ProgressDialogFragment.cancelableArg, cancelable);
    return args;
  }

  public ProgressDialogFragment showDialog(final FragmentManager fm, final String tag) {
    // Returns null with nothing shown when fm is null or fm.g() is true. Otherwise any dialog
    // under the same tag is replaced.
    if((fm != null) && !fm.g()) {
      final ProgressDialogFragment dialog = ProgressDialogFragment.newInstance3(buildArguments());
      DialogUtils.dismissDialog(fm, tag);
      dialog.show(fm, tag);
      return dialog;
    }

    return null;
  }

}
