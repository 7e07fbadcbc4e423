/*
 * TimerTask that, when it fires on its Timer's thread, ends the given dialog through finishAndGo.
 */
package com.tornerex.fragments.dialog;

import java.util.TimerTask;

class TimedAlertDialogFragment$DialogTimer extends TimerTask {
  final TimedAlertDialogFragment fragment;

  TimedAlertDialogFragment$DialogTimer(final TimedAlertDialogFragment fragment) {
    super();

    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.finishAndGo();
  }
}
