/*
 * Holds the size-fit chart's six views as final fields set once by the constructor: a progress bar
 * and a total text for each of too small, just right and too large.
 */
package com.tornerex.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ViewProductSizeChartBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ProgressBar justRightProgress;

  @NonNull
  public final android.widget.TextView justRightTotal;

  @NonNull
  public final android.widget.ProgressBar tooLargeProgress;

  @NonNull
  public final android.widget.TextView tooLargeTotal;

  @NonNull
  public final android.widget.ProgressBar tooSmallProgress;

  @NonNull
  public final android.widget.TextView tooSmallTotal;

  /**
   * Arguments run alphabetically by name (just right, too large, too small), not from small to
   * large, so a caller must match each view by name.
   */
  protected ViewProductSizeChartBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, android.widget.ProgressBar justRightProgress, android.widget.TextView justRightTotal, android.widget.ProgressBar tooLargeProgress, android.widget.TextView tooLargeTotal, android.widget.ProgressBar tooSmallProgress, android.widget.TextView tooSmallTotal) {
    super(_bindingComponent, _root, _localFieldCount);
    this.justRightProgress = justRightProgress;
    this.justRightTotal = justRightTotal;
    this.tooLargeProgress = tooLargeProgress;
    this.tooLargeTotal = tooLargeTotal;
    this.tooSmallProgress = tooSmallProgress;
    this.tooSmallTotal = tooSmallTotal;
  }
}
