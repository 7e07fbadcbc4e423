/*
 * Stacks five lot cards vertically inside one view and gives one lot to all of them. The
 * constructors inflate the card layout into this view, and onFinishInflate then finds the card
 * fields by id. Android calls onFinishInflate when this view is itself inflated from XML. bindLot
 * and setContext use those fields, so they only work after that lookup. Every card receives the
 * lot, but only the seller card also gets the read-only flag, the source and the fragment.
 */
package com.tornerex.features.lots.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tornerex.R;
import com.tornerex.features.lots.LotDetailsFragment;
import com.tornerex.models.lots.Lot;

/**
 * Contains lot-specific details for user messaging & help text.
 */
public class LotDescription extends LinearLayout {
  private LotCardSeller sellerCard;
  private LotCardBuyerProtection buyerProtectionCard;
  private LotCardDescription descriptionCard;
  private LotCardShipping shippingCard;
  private LotCardSpecialOffers specialOffersCard;

  private Lot lot;
  private String source;

  public LotDescription(Context context) {
    super(context);
    inflateLayout(context);
  }

  public LotDescription(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflateLayout(context);
  }

  public LotDescription(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflateLayout(context);
  }

  /**
   * With attachToRoot true, the layout's children become direct children of this LinearLayout, and
   * the vertical orientation stacks the cards top to bottom.
   */
  private void inflateLayout(Context context) {
    setOrientation(VERTICAL);
    LayoutInflater.from(context).inflate(R.layout.lot_description, this, true);
  }

  /**
   * The casts throw ClassCastException if the layout holds another view type at an id. An id the
   * layout lacks leaves its field null, so bindLot would then throw NullPointerException.
   */
  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    shippingCard = (LotCardShipping) findViewById(R.id.lot_description_shipping_card);
    descriptionCard = (LotCardDescription) findViewById(R.id.lot_description_description_card);
    buyerProtectionCard = (LotCardBuyerProtection) findViewById(R.id.lot_description_buyer_protection_card);
    sellerCard = (LotCardSeller) findViewById(R.id.lot_description_seller_card);
    specialOffersCard = (LotCardSpecialOffers) findViewById(R.id.lot_special_offers);
  }

  /**
   * Only the seller card gets readOnly and the source, and it gets the source after the lot; the
   * other four cards receive the lot alone.
   */
  public void bindLot(Lot lot, String source, boolean readOnly) {
    this.lot = lot;
    this.source = source;

    sellerCard.setLotReadOnly(this.lot, readOnly);
    shippingCard.setLot(this.lot);
    descriptionCard.setLot(this.lot);

    specialOffersCard.setLot(this.lot);
    buyerProtectionCard.setLot(this.lot);

    sellerCard.setSource(this.source);
  }

  public LotCardSeller getSellerCard() {
    return sellerCard;
  }

  /**
   * Forwards the owning fragment to the seller card only; no other card receives it.
   */
  public void setContext(LotDetailsFragment context) {
    sellerCard.setContext(context);
  }
}
