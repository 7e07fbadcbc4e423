/*
 * Abstract view binding that exposes the search-results layout's grid container and coordinator
 * root as public final fields; the generated subclass supplies both views, and ViewDataBinding
 * keeps the root and the observable field count.
 */
package com.tornerex.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.view.View;
import android.widget.FrameLayout;

public abstract class ActivityCatalogSearchResultsBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout fragmentLotsGridContainer;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  protected ActivityCatalogSearchResultsBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, FrameLayout fragmentLotsGridContainer,
      CoordinatorLayout coordinatorLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentLotsGridContainer = fragmentLotsGridContainer;
    this.coordinatorLayout = coordinatorLayout;
  }
}
