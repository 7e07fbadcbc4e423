/*
 * Holds the invite dialog's three answer buttons as final fields, set once by the protected
 * constructor; the class adds no click handling or binding logic.
 */
package com.tornerex.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.Button;

/**
 * The three answer buttons of the invite a friend dialog layout, each assigned once in the constructor.
 */
public abstract class FragmentInviteAFriendDialogBinding extends ViewDataBinding {
  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button neutralButton;

  @NonNull
  public final Button positiveButton;

  /**
   * Takes the buttons as negative, neutral, positive, the reverse of the subclass's slot order,
   * where positive is slot 1.
   */
  protected FragmentInviteAFriendDialogBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Button negativeButton, Button neutralButton, Button positiveButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.negativeButton = negativeButton;
    this.neutralButton = neutralButton;
    this.positiveButton = positiveButton;
  }
}
