/*
 * Keeps final references to three views of the browse layout. They are assigned once by the
 * protected constructor from a subclass that has already found them, and the class itself binds no
 * data.
 */
package com.tornerex.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.tabs.TabLayout;

/**
 * Views of the browse layout: the catalog-group tabs, the progress bar and the catalog grid's
 * container.
 */
public abstract class FragmentBrowseBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout catalog;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TabLayout tabs;

  /**
   * The parameter order catalog, progressBar, tabs differs from the subclass's slot order, where
   * tabs is slot 1.
   */
  protected FragmentBrowseBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, FrameLayout catalog, ProgressBar progressBar, TabLayout tabs) {
    super(_bindingComponent, _root, _localFieldCount);
    this.catalog = catalog;
    this.progressBar = progressBar;
    this.tabs = tabs;
  }
}
