package com.tornerex.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Stars and rating text of ProductRatingView. Fields are the views of layout view_product_rating that carry an id.
 */
public abstract class ViewProductRatingBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView ratings;

  @NonNull
  public final android.widget.ImageView ratingStar;

  protected ViewProductRatingBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView ratings,
      android.widget.ImageView ratingStar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ratings = ratings;
    this.ratingStar = ratingStar;
  }
}
