/*
 * Holds final, typed references to fifteen views of one auction-slot layout, including two custom
 * slot widgets and a plain View. The concrete subclass finds them in the inflated tree and passes
 * them in a fixed order to the protected constructor, which is the only place the fields are
 * written.
 */
package com.tornerex.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The views AuctionSlotView binds a slot into. Fields are the views of layout view_auction_slot that carry an id.
 */
public abstract class ViewAuctionSlotBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView activeLotAlert;

  @NonNull
  public final android.widget.TextView activeLotBidCount;

  /**
   * A project widget type, so the subclass cast requires this class or a subclass at the
   * activeLotRatings id.
   */
  @NonNull
  public final com.tornerex.features.slots.widget.ProductRatingView activeLotRatings;

  @NonNull
  public final com.tornerex.features.slots.widget.THImageView auctionActiveLotImage;

  @NonNull
  public final android.widget.TextView auctionActiveLotOff;

  @NonNull
  public final android.widget.TextView auctionActiveLotRetailPrice;

  /**
   * Typed as plain View, so any view class at this id passes the cast, but only View methods are
   * available without a further cast.
   */
  @NonNull
  public final android.view.View auctionAuctioneerTimerIndicator;

  /**
   * Typed as Button, so Button-specific calls need no cast; the subclass reads it from slot 8.
   */
  @NonNull
  public final android.widget.Button auctionBidButton;

  @NonNull
  public final android.widget.TextView auctionOutbidOverlay;

  @NonNull
  public final android.widget.TextView badgeText;

  @NonNull
  public final android.widget.ProgressBar buttonProgress;

  /**
   * Typed as LinearLayout; the subclass takes it from slot 12.
   */
  @NonNull
  public final android.widget.LinearLayout dealDropBadge;

  @NonNull
  public final android.widget.ImageView heartButton;

  @NonNull
  public final android.widget.TextView highestBidder;

  @NonNull
  public final android.widget.TextView universalBadge;

  /**
   * Parameters run in alphabetical order of the field names, the same order as the subclass's
   * slots 1 to 15, so view parameter n receives slot n. A new view must be slotted into that order
   * on both sides.
   */
  protected ViewAuctionSlotBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView activeLotAlert,
      android.widget.TextView activeLotBidCount,
      com.tornerex.features.slots.widget.ProductRatingView activeLotRatings,
      com.tornerex.features.slots.widget.THImageView auctionActiveLotImage,
      android.widget.TextView auctionActiveLotOff,
      android.widget.TextView auctionActiveLotRetailPrice,
      android.view.View auctionAuctioneerTimerIndicator,
      android.widget.Button auctionBidButton,
      android.widget.TextView auctionOutbidOverlay,
      android.widget.TextView badgeText,
      android.widget.ProgressBar buttonProgress,
      android.widget.LinearLayout dealDropBadge,
      android.widget.ImageView heartButton,
      android.widget.TextView highestBidder,
      android.widget.TextView universalBadge) {
    // The base constructor runs first; the subclass passes 0 as the local field count, so nothing
    // here is observed.
    super(_bindingComponent, _root, _localFieldCount);
    // Straight assignments: a null view, from an id the layout lacks, is stored as null.
    this.activeLotAlert = activeLotAlert;
    this.activeLotBidCount = activeLotBidCount;
    this.activeLotRatings = activeLotRatings;
    this.auctionActiveLotImage = auctionActiveLotImage;
    this.auctionActiveLotOff = auctionActiveLotOff;
    this.auctionActiveLotRetailPrice = auctionActiveLotRetailPrice;
    this.auctionAuctioneerTimerIndicator = auctionAuctioneerTimerIndicator;
    this.auctionBidButton = auctionBidButton;
    this.auctionOutbidOverlay = auctionOutbidOverlay;
    this.badgeText = badgeText;
    this.buttonProgress = buttonProgress;
    this.dealDropBadge = dealDropBadge;
    this.heartButton = heartButton;
    this.highestBidder = highestBidder;
    this.universalBadge = universalBadge;
  }
}
