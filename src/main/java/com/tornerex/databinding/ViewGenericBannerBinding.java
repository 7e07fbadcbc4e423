package com.tornerex.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Background and text of GenericBannerView. Fields are the views of layout view_generic_banner that carry an id.
 */
public abstract class ViewGenericBannerBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.FrameLayout bannerBackground;

  @NonNull
  public final android.widget.TextView bannerText;

  protected ViewGenericBannerBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      android.widget.FrameLayout bannerBackground,
      android.widget.TextView bannerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerBackground = bannerBackground;
    this.bannerText = bannerText;
  }
}
