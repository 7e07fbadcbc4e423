/*
 * Holds typed references to seven views of one inflated layout, so callers reach them without
 * searching the view tree. The concrete subclass finds each view and passes it to the protected
 * constructor, which stores it in a final public field.
 */
package com.tornerex.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The slots screen of SlotsFragment. Fields are the views of layout fragment_universal_slots that carry an id.
 */
public abstract class FragmentUniversalSlotsBinding extends ViewDataBinding {
  /**
   * Declared as THImageView, so the view found for this id must be that class or a subclass, or
   * the cast in the subclass throws ClassCastException.
   */
  @NonNull
  public final com.tornerex.features.slots.widget.THImageView bannerImage;

  @NonNull
  public final android.widget.TextView bannerText;

  @NonNull
  public final androidx.cardview.widget.CardView bottomBannerCard;

  @NonNull
  public final android.widget.ImageView closeButton;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView pinnedAuctionsList;

  @NonNull
  public final android.widget.LinearLayout reminderBannerContainer;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView slotsList;

  /**
   * _localFieldCount goes to ViewDataBinding as the number of observable fields it tracks; the
   * subclass passes 0.
   */
  protected FragmentUniversalSlotsBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      com.tornerex.features.slots.widget.THImageView bannerImage,
      android.widget.TextView bannerText,
      androidx.cardview.widget.CardView bottomBannerCard,
      android.widget.ImageView closeButton,
      androidx.recyclerview.widget.RecyclerView pinnedAuctionsList,
      android.widget.LinearLayout reminderBannerContainer,
      androidx.recyclerview.widget.RecyclerView slotsList) {
    // The base constructor must run first, as Java requires; the fields are final, so these
    // assignments are their only writes.
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerImage = bannerImage;
    this.bannerText = bannerText;
    this.bottomBannerCard = bottomBannerCard;
    this.closeButton = closeButton;
    this.pinnedAuctionsList = pinnedAuctionsList;
    this.reminderBannerContainer = reminderBannerContainer;
    this.slotsList = slotsList;
  }
}
