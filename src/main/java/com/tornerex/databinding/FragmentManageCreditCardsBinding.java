/*
 * Holds the saved-cards screen's add button and card list as final fields, set once by the
 * protected constructor from views a subclass has already found.
 */
package com.tornerex.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of fragment_manage_credit_cards layout (the saved-cards screen), each assigned once in the constructor.
 */
public abstract class FragmentManageCreditCardsBinding extends ViewDataBinding {
  @NonNull
  public final Button addCreditCardButton;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The subclass passes slot 1 as the button and slot 2 as the list. Nothing here attaches an
   * adapter or a click handler.
   */
  protected FragmentManageCreditCardsBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Button addCreditCardButton,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addCreditCardButton = addCreditCardButton;
    this.recyclerView = recyclerView;
  }
}
