/*
 * Holds final, typed references to nineteen views of the lot-details layout, so callers can read
 * and change them directly. The concrete subclass locates the views in the inflated tree and
 * passes them, in a fixed order, to the protected constructor. Nothing here binds data or observes
 * fields.
 */
package com.tornerex.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The subclass supplies the views; this class only stores them.
 */
public abstract class LotDetailsBinding extends ViewDataBinding {
  /**
   * Typed as TextView, not Button, so the subclass cast accepts any TextView subclass found at
   * this id.
   */
  @NonNull
  public final android.widget.TextView buyNowButton;

  @NonNull
  public final android.widget.TextView dealClaimedText;

  @NonNull
  public final android.widget.TextView dealEndsText;

  /**
   * The four layouts and seven numbered texts are sorted alphabetically by word (four, one, three,
   * two), not by number, and both the constructor parameters and the subclass slots follow that
   * order.
   */
  @NonNull
  public final android.widget.LinearLayout lotDetailsLayoutFour;

  @NonNull
  public final android.widget.LinearLayout lotDetailsLayoutOne;

  @NonNull
  public final android.widget.LinearLayout lotDetailsLayoutThree;

  @NonNull
  public final android.widget.LinearLayout lotDetailsLayoutTwo;

  @NonNull
  public final android.widget.TextView lotDetailsTextFive;

  @NonNull
  public final android.widget.TextView lotDetailsTextFour;

  /**
   * lotDetailsTextOne is the tenth view, after the Five and Four texts, so it receives slot 10
   * rather than a slot matching its number.
   */
  @NonNull
  public final android.widget.TextView lotDetailsTextOne;

  @NonNull
  public final android.widget.TextView lotDetailsTextSeven;

  @NonNull
  public final android.widget.TextView lotDetailsTextSix;

  @NonNull
  public final android.widget.TextView lotDetailsTextThree;

  @NonNull
  public final android.widget.TextView lotDetailsTextTwo;

  /**
   * The only ProgressBar; the subclass casts slot 15 to this type.
   */
  @NonNull
  public final android.widget.ProgressBar progressBar;

  @NonNull
  public final android.widget.TextView reminderButton;

  @NonNull
  public final android.widget.TextView reminderCountLabel;

  /**
   * The only ImageView among these fields, filled from slot 18.
   */
  @NonNull
  public final android.widget.ImageView startingBidGavelIcon;

  @NonNull
  public final android.widget.TextView startingBidText;

  /**
   * Takes nineteen views after the three base arguments. The subclass passes them from slots 1 to
   * 19, so view parameter n receives slot n; inserting a view means shifting every later slot to
   * match.
   */
  protected LotDetailsBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, android.widget.TextView buyNowButton, android.widget.TextView dealClaimedText, android.widget.TextView dealEndsText, android.widget.LinearLayout lotDetailsLayoutFour, android.widget.LinearLayout lotDetailsLayoutOne, android.widget.LinearLayout lotDetailsLayoutThree, android.widget.LinearLayout lotDetailsLayoutTwo, android.widget.TextView lotDetailsTextFive, android.widget.TextView lotDetailsTextFour, android.widget.TextView lotDetailsTextOne, android.widget.TextView lotDetailsTextSeven, android.widget.TextView lotDetailsTextSix, android.widget.TextView lotDetailsTextThree, android.widget.TextView lotDetailsTextTwo, android.widget.ProgressBar progressBar, android.widget.TextView reminderButton, android.widget.TextView reminderCountLabel, android.widget.ImageView startingBidGavelIcon, android.widget.TextView startingBidText) {
    // _localFieldCount is forwarded to ViewDataBinding; the subclass passes 0, so no observable
    // fields are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    // Plain assignments with no null check: a view the layout lacks leaves its field null despite
    // @NonNull.
    this.buyNowButton = buyNowButton;
    this.dealClaimedText = dealClaimedText;
    this.dealEndsText = dealEndsText;
    this.lotDetailsLayoutFour = lotDetailsLayoutFour;
    this.lotDetailsLayoutOne = lotDetailsLayoutOne;
    this.lotDetailsLayoutThree = lotDetailsLayoutThree;
    this.lotDetailsLayoutTwo = lotDetailsLayoutTwo;
    this.lotDetailsTextFive = lotDetailsTextFive;
    this.lotDetailsTextFour = lotDetailsTextFour;
    this.lotDetailsTextOne = lotDetailsTextOne;
    this.lotDetailsTextSeven = lotDetailsTextSeven;
    this.lotDetailsTextSix = lotDetailsTextSix;
    this.lotDetailsTextThree = lotDetailsTextThree;
    this.lotDetailsTextTwo = lotDetailsTextTwo;
    this.progressBar = progressBar;
    this.reminderButton = reminderButton;
    this.reminderCountLabel = reminderCountLabel;
    this.startingBidGavelIcon = startingBidGavelIcon;
    this.startingBidText = startingBidText;
  }
}
