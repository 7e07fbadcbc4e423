/*
 * Callback that finishAndGo invokes last, after dismissing and starting any intent.
 */
package com.tornerex.fragments.dialog;

public interface TimedAlertDialogFragment$DismissAndGoListener {
  void onDismissAndGo();
}
