package com.tornerex.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Exposes the single ViewPager of the lot list pager layout, assigned once in the constructor.
 */
public abstract class ActivityLotListPagerBinding extends ViewDataBinding {
  @NonNull
  public final ViewPager lotListPager;

  protected ActivityLotListPagerBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ViewPager lotListPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.lotListPager = lotListPager;
  }
}
