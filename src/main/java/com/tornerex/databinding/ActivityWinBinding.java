/*
 * Holds final references to the nineteen id-carrying views of the win layout, so callers read
 * views directly instead of searching the tree. A subclass looks the views up and passes them once
 * to the protected constructor. The class adds no binding logic of its own: dirty tracking and
 * rebind scheduling are left to its subclass and to ViewDataBinding.
 */
package com.tornerex.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The win screen of WinActivity. Fields are the views of layout activity_win that carry an id.
 */
public abstract class ActivityWinBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView arc1;

  @NonNull
  public final android.widget.ImageView arc2;

  @NonNull
  public final android.widget.RelativeLayout container;

  @NonNull
  public final android.widget.TextView lotDiscount;

  /**
   * Typed as THImageView rather than a plain ImageView, so a subclass must supply that exact view
   * type or its cast fails.
   */
  @NonNull
  public final com.tornerex.features.slots.widget.THImageView lotImage;

  @NonNull
  public final android.widget.TextView lotRetail;

  @NonNull
  public final android.widget.TextView lotShipping;

  @NonNull
  public final android.widget.TextView lotTitle;

  @NonNull
  public final android.widget.TextView lotTotal;

  @NonNull
  public final android.widget.TextView lotWinningBid;

  @NonNull
  public final android.widget.Button payButton;

  @NonNull
  public final android.widget.ImageView spark1;

  @NonNull
  public final android.widget.ImageView spark2;

  @NonNull
  public final android.widget.ImageView spark3;

  @NonNull
  public final android.widget.ImageView spark4;

  @NonNull
  public final android.widget.ImageView star1;

  @NonNull
  public final android.widget.ImageView star2;

  @NonNull
  public final android.widget.ImageView star3;

  @NonNull
  public final android.widget.ImageView star4;

  /**
   * Parameters come in alphabetical field order, not layout order. A subclass must pass each view
   * to its same-named parameter: the nineteen views share only a few types, so a swapped argument
   * still compiles and silently binds the wrong view.
   */
  protected ActivityWinBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView arc1,
      android.widget.ImageView arc2,
      android.widget.RelativeLayout container,
      android.widget.TextView lotDiscount,
      com.tornerex.features.slots.widget.THImageView lotImage,
      android.widget.TextView lotRetail,
      android.widget.TextView lotShipping,
      android.widget.TextView lotTitle,
      android.widget.TextView lotTotal,
      android.widget.TextView lotWinningBid,
      android.widget.Button payButton,
      android.widget.ImageView spark1,
      android.widget.ImageView spark2,
      android.widget.ImageView spark3,
      android.widget.ImageView spark4,
      android.widget.ImageView star1,
      android.widget.ImageView star2,
      android.widget.ImageView star3,
      android.widget.ImageView star4) {
    // Sets up the base class with the number of observable fields to watch before any view field
    // is assigned; every final field must then be set before the constructor returns.
    super(_bindingComponent, _root, _localFieldCount);
    this.arc1 = arc1;
    this.arc2 = arc2;
    this.container = container;
    this.lotDiscount = lotDiscount;
    this.lotImage = lotImage;
    this.lotRetail = lotRetail;
    this.lotShipping = lotShipping;
    this.lotTitle = lotTitle;
    this.lotTotal = lotTotal;
    this.lotWinningBid = lotWinningBid;
    this.payButton = payButton;
    this.spark1 = spark1;
    this.spark2 = spark2;
    this.spark3 = spark3;
    this.spark4 = spark4;
    this.star1 = star1;
    this.star2 = star2;
    this.star3 = star3;
    this.star4 = star4;
  }
}
