package com.tornerex.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The bid confirmation popup with its two pointers. Fields are the views of layout popup_bid_confirmation that carry an id.
 */
public abstract class PopupBidConfirmationBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView pointerDown;

  @NonNull
  public final android.widget.ImageView pointerUp;

  protected PopupBidConfirmationBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView pointerDown,
      android.widget.ImageView pointerUp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pointerDown = pointerDown;
    this.pointerUp = pointerUp;
  }
}
