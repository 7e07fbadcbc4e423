/*
 * Extends the base dialog builder with an optional intent to start and an optional countdown, in
 * seconds, after which a TimedAlertDialogFragment closes on its own.
 */
package com.tornerex.fragments.dialog;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;

import com.tornerex.utils.DialogUtils;

public class TimedAlertDialogFragment$Builder extends AlertDialogFragment$Builder {
  private Intent intent;
  /**
   * Boxed so that null means no countdown; the fragment then stays open until a button is pressed.
   */
  private Integer interval;

  @Override
  public AlertDialogFragment show(final FragmentManager fm, final String tag) {
    return showDialog(fm, tag);
  }

  /**
   * @see TimedAlertDialogFragment#builder(String, String)
   */
  protected TimedAlertDialogFragment$Builder() {
    super();
  }

  public TimedAlertDialogFragment$Builder(String title, String message) {
    super(title, message);
  }

  public TimedAlertDialogFragment$Builder setInterval(final int interval) {
    this.interval = interval;
    return this;
  }

  public TimedAlertDialogFragment$Builder setIntent(final Intent intent) {
    this.intent = intent;
    return this;
  }

  /**
   * Adds the intent and interval, when set, to the arguments used for construction of a
   * {@link TimedAlertDialogFragment} instance.
   */
  @Override
  public Bundle buildArguments() {
    final Bundle args = super.buildArguments();
    // An unset value adds no key, and the fragment then leaves that field null.
    if (intent != null) args.putParcelable(TimedAlertDialogFragment.intentArg, intent);
    if (interval != null) args.putInt(TimedAlertDialogFragment.intervalArg, interval);
    return args;
  }

  public TimedAlertDialogFragment showDialog(final FragmentManager fm, final String tag) {
    // Returns null without showing anything when fm is null or its g() check returns true;
    // otherwise it dismisses any dialog under the same tag first.
    if ((fm != null) && !fm.g()) {
      final TimedAlertDialogFragment dialog = TimedAlertDialogFragment.newInstance5(buildArguments());
      DialogUtils.dismissDialog(fm, tag);
      dialog.show(fm, tag);
      return dialog;
    }

    return null;
  }

}
