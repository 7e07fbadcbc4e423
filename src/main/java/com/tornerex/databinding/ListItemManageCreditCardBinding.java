/*
 * Gives callers a card row's button, description text and type icon as typed fields. The subclass
 * fills them from the inflated tree and passes them up through the protected constructor.
 */
package com.tornerex.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of list_item_manage_credit_card layout (one saved card), each assigned once in the constructor.
 */
public abstract class ListItemManageCreditCardBinding extends ViewDataBinding {
  @NonNull
  public final Button cancelDeleteButton;

  @NonNull
  public final TextView cardDescription;

  @NonNull
  public final ImageView cardTypeIcon;

  /**
   * Arguments arrive from the subclass in slot order 1 to 3, with _localFieldCount set to 0.
   */
  protected ListItemManageCreditCardBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Button cancelDeleteButton,
      TextView cardDescription,
      ImageView cardTypeIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelDeleteButton = cancelDeleteButton;
    this.cardDescription = cardDescription;
    this.cardTypeIcon = cardTypeIcon;
  }
}
