/*
 * Abstract binding for a layout whose only exposed view is a ViewPager; the generated subclass
 * passes it in, and ViewDataBinding keeps the root and the observable field count.
 */
package com.tornerex.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

public abstract class ActivityLotListPagerBinding extends ViewDataBinding {
  @NonNull
  public final ViewPager lotListPager;

  protected ActivityLotListPagerBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ViewPager lotListPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.lotListPager = lotListPager;
  }
}
