/*
 * Keeps the rate dialog's three answer buttons as final fields, assigned once by the protected
 * constructor from views a subclass has already found; no click or binding logic lives here.
 */
package com.tornerex.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.Button;

/**
 * The three answer buttons of the rate app dialog layout, each assigned once in the constructor.
 */
public abstract class FragmentRateAppDialogBinding extends ViewDataBinding {
  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button neutralButton;

  @NonNull
  public final Button positiveButton;

  /**
   * The order is negative, neutral, positive; the subclass reads these buttons from slots 3, 2 and
   * 1.
   */
  protected FragmentRateAppDialogBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Button negativeButton, Button neutralButton, Button positiveButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.negativeButton = negativeButton;
    this.neutralButton = neutralButton;
    this.positiveButton = positiveButton;
  }
}
