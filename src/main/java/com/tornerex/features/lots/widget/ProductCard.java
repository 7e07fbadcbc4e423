/*
 * Shows one lot as a card with its image, a buy-now button and a reminder heart with the alert
 * count. Clicks on the overlay, reminder and buy-now views are forwarded to a
 * LotCardOnClickListener along with the card and its lot. setLot must run before setAlerted,
 * getLotId or any click reaches the listener, because these all read the lot. reminderIconRes
 * records the last heart shown, so setAlerted animates only the change from unselected to
 * selected.
 */
package com.tornerex.features.lots.widget;

import android.content.Context;
import androidx.annotation.DrawableRes;
import androidx.cardview.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.features.lots.ILotCardView;
import com.tornerex.features.lots.LotCardOnClickListener;
import com.tornerex.features.slots.widget.THImageView;
import com.tornerex.models.lots.Lot;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.DeviceUtil;

public class ProductCard extends CardView implements ILotCardView {
  private THImageView lotImage;
  private LinearLayout buyNowButton;
  private LinearLayout reminderButton;
  private ImageView reminderImage;
  private TextView reminderText;

  /**
   * Last heart drawable applied by setAlerted. It stays 0 until the first call, so the first time
   * a lot is shown there is no fade.
   */
  @DrawableRes private int reminderIconRes;
  private Lot lot;
  private LotCardOnClickListener clickListener;

  public ProductCard(Context context) {
    super(context);
    inflateLayout(context);
  }

  public ProductCard(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflateLayout(context);
  }

  public ProductCard(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflateLayout(context);
  }

  /**
   * Subclasses override this to use another layout. It runs inside the constructors, before
   * onFinishInflate looks up the child ids, so any replacement layout must contain the same ids.
   */
  protected void inflateLayout(Context context) {
    LayoutInflater.from(context).inflate(R.layout.adapter_product_card, this, true);

    setUseCompatPadding(true);
    setRadius(0);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    lotImage = (THImageView) findViewById(R.id.image);
    buyNowButton = (LinearLayout) findViewById(R.id.buy_now_button);
    reminderButton = (LinearLayout) findViewById(R.id.reminder_button);
    reminderImage = (ImageView) findViewById(R.id.product_card_reminder_image);
    reminderText = (TextView) findViewById(R.id.product_card_reminder_text);

    // Every handler checks the listener for null, so clicks before setLotCardOnClickListener do
    // nothing.
    findViewById(R.id.lot_overlay).setOnClickListener(this::onOverlayClick);
    findViewById(R.id.reminder_button).setOnClickListener(this::onReminderClick);
    findViewById(R.id.buy_now_button).setOnClickListener(this::onBuyNowClick);
  }

  /**
   * An overlay click is reported through onCardClicked.
   */
  void onOverlayClick(View view) {
    if (clickListener != null) {
      clickListener.onCardClicked(this, lot);
    }
  }

  void onReminderClick(View view) {
    if (clickListener != null) {
      clickListener.onReminderClicked(view, this, lot);
    }
  }

  void onBuyNowClick(View view) {
    // When DeviceUtil.isTestMode() returns true, the buy-now click is dropped even if a listener
    // is set.
    if (!DeviceUtil.isTestMode() && clickListener != null) {
      clickListener.onBuyNowClicked(view, this, lot);
    }
  }

  public ImageView getLotImageView() {
    return lotImage;
  }

  @Override public long getLotId() {
    return lot.getId();
  }

  /**
   * setAlerted(false) refreshes the heart and count for the new lot without animating. The buy-now
   * button is shown and enabled only while canCurrentlyBuyNow holds. The enable flags are reset
   * here, so earlier setBuyNowButtonEnabled or setReminderButtonEnabled calls do not carry over.
   */
  @Override public void setLot(Lot lot) {
    this.lot = lot;
    setAlerted(false);
    setReminderButtonEnabled(true);

    lotImage.setImageUrl(ImageUtils.getImageUrl(this.lot.getMainImage()));

    if (!this.lot.canCurrentlyBuyNow()) {
      buyNowButton.setVisibility(View.GONE);
      buyNowButton.setEnabled(false);
    } else {
      buyNowButton.setVisibility(View.VISIBLE);
      buyNowButton.setEnabled(true);
    }

    reminderButton.setEnabled(true);
  }

  public void setBuyNowButtonEnabled(boolean enabled) {
    buyNowButton.setEnabled(enabled);
  }

  @Override public void setReminderButtonEnabled(boolean enabled) {
    reminderButton.setEnabled(enabled);
  }

  @Override public void setLotCardOnClickListener(LotCardOnClickListener listener) {
    clickListener = listener;
  }

  @Override public void setAlerted(boolean animate) {
    if (lot.hasAlert()) {
      reminderImage.setImageResource(R.drawable.ic_heart_selected);

      // Example: the previous icon was unselected, the lot now has an alert and animate is true,
      // so the heart fades in. With a previous value of 0 or an already selected heart, no
      // animation runs.
      if (animate && reminderIconRes != 0 && reminderIconRes != R.drawable.ic_heart_selected) {
        Animation reminderSelected = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        reminderImage.startAnimation(reminderSelected);
      }

      reminderIconRes = R.drawable.ic_heart_selected;
    } else {
      reminderImage.setImageResource(R.drawable.ic_heart_unselected);
      reminderIconRes = R.drawable.ic_heart_unselected;
    }

    // The alert count is written whether or not the lot has an alert.
    reminderText.setText(String.valueOf(lot.getAlertsCount()));
  }
}
