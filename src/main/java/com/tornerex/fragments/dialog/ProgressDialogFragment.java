/*
 * Progress dialog built from the base builder's title and message. Its cancelable flag travels
 * through the arguments and is applied once the view is created. Instances come from
 * ProgressDialogFragment$Builder, which always writes the flag.
 */
package com.tornerex.fragments.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ProgressDialogFragment extends AlertDialogFragment {

  public static final String className = ProgressDialogFragment.class.getName();
  
  static final String cancelableArg = className + ".arg.cancelable";
  
  /**
   * Package protected to avoid manual instance creation by passing a {@link Bundle} directly.
   * Use a {@link ProgressDialogFragment$Builder} instead.
   */
  static ProgressDialogFragment newInstance3(final Bundle args) {
    final ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
    progressDialogFragment.setArguments(args);
    return progressDialogFragment;
  }
  
  private boolean cancelable;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Bundle args = getArguments();
    // Falls back to false when the key is missing, while the builder's own default is true.
    cancelable = args.getBoolean(cancelableArg, false);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    ProgressDialog dialog = new ProgressDialog(getActivity());
    // An empty title or message is left unset rather than shown as blank text.
    if(!TextUtils.isEmpty(message)) dialog.setMessage(message);
    if(!TextUtils.isEmpty(title)) dialog.setTitle(title);

    // do not cancel this dialog on touch outside
    dialog.setCanceledOnTouchOutside(false);

    return dialog;
  }

  @Override
  public View onCreateView(
      final LayoutInflater inflater, 
      final ViewGroup container, 
      final Bundle savedInstanceState
  ) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // Applied after super.onCreateView, so the flag read in onCreate decides whether the dialog
    // can be cancelled.
    setCancelable(cancelable);
    return view;
  }

  public static final ProgressDialogFragment$Builder builder() {
    return new ProgressDialogFragment$Builder();
  }

  public static final ProgressDialogFragment$Builder builderWithResId(int messageResId) {
    final ProgressDialogFragment$Builder builder = new ProgressDialogFragment$Builder();
    // Presets only the message, given as a resource id.
    builder.setMessageResId(messageResId);
    return builder;
  }

}
