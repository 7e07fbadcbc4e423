/*
 * Gives typed access to the single text view of a filter row; the subclass finds that view and
 * hands it to the constructor, which keeps it in a final field.
 */
package com.tornerex.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * One row of browse's catalog filter list: the catalog's name.
 */
public abstract class ListItemCatalogFilterBinding extends ViewDataBinding {
  @NonNull
  public final TextView catalogName;

  protected ListItemCatalogFilterBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, TextView catalogName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.catalogName = catalogName;
  }
}
