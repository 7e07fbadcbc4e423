/*
 * Holds the four views a subclass finds by id and passes to the constructor, which first gives the
 * parent the root, the binding component and the count of observed local fields.
 */
package com.tornerex.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The views of one pinned auction (PinAuctionSlotView). Fields are the views of layout view_pin_auction that carry an id.
 */
public abstract class ViewPinAuctionBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView heartImage;

  @NonNull
  public final com.tornerex.features.slots.widget.THImageView lotImage;

  @NonNull
  public final android.widget.TextView stateIndicator;

  @NonNull
  public final com.tornerex.features.slots.widget.TimerProgressView timerIndicator;

  /**
   * Each view argument is marked non-null and must be of the field's type. The final fields keep
   * those views for the binding's life.
   */
  protected ViewPinAuctionBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView heartImage,
      com.tornerex.features.slots.widget.THImageView lotImage,
      android.widget.TextView stateIndicator,
      com.tornerex.features.slots.widget.TimerProgressView timerIndicator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.heartImage = heartImage;
    this.lotImage = lotImage;
    this.stateIndicator = stateIndicator;
    this.timerIndicator = timerIndicator;
  }
}
