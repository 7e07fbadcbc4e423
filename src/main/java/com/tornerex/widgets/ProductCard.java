/*
 * Lot card view. The constructor inflates the layout through the overridable inflateLayout,
 * ButterKnife binds the image and buttons in onFinishInflate, and setLot then fills the card from
 * a Lot. Clicks reach the handlers through the generated injector and are forwarded to an optional
 * LotCardOnClickListener, together with this card and the current lot. setLotEnabled keeps the
 * reminder button's icon and alert count in step with the lot, animating when the lot moves into
 * the alert state.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.tornerex.interfaces.ILotCardView;
import com.tornerex.listener.LotCardOnClickListener;
import com.tornerex.models.Lot;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.SharedPreferencesUtil;

public class ProductCard extends FrameLayout implements ILotCardView {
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
     * Package-private so the generated ProductCard$$ViewInjector can assign them.
     */
    ImageView lotImage;
    Button buyNowButton;
    Button reminderButton;
    /**
     * Resource id of the icon last put on the reminder button. It is 0 until setLotEnabled first
     * runs, which suppresses the animation on the first bind.
     */
    private int alertIconId;
    private Lot lot;
    private LotCardOnClickListener lotCardOnClickListener;

    /**
     * Called from every constructor, so a subclass override runs before that subclass's own field
     * initializers; RelatedProductCard uses this to swap the layout.
     */
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(2130903109, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    void onImageClick(View view) {
        if (lotCardOnClickListener != null) {
            lotCardOnClickListener.onReminderClick(this, lot);
        }
    }

    void onReminderClick(View view) {
        if (lotCardOnClickListener != null) {
            lotCardOnClickListener.onLotClick(this, lot);
        }
    }

    void onBuyNowClick(View view) {
        // Buy-now taps are dropped while the shared preference reports buy-now as blocked, even
        // with a listener set.
        if (!SharedPreferencesUtil.isBuyNowBlocked()) {
            if (lotCardOnClickListener != null) {
                lotCardOnClickListener.onBuyNowClick(this, lot);
            }
        }
    }

    @Override
    public ImageView getLotImageView() {
        return lotImage;
    }

    @Override
    public String getLotId() {
        // Needs setLot to have been called first; lot is null before that.
        return lot.getId();
    }

    @Override
    public void setLot(Lot lot) {
        this.lot = lot;

        // Refreshes the reminder icon and count for the new lot with the animation turned off.
        setLotEnabled(false);

        // The button is hidden unless the lot can be bought now, and its price text is set only in
        // that case, so a hidden button keeps whatever text it had.
        buyNowButton.setVisibility(!this.lot.canCurrentlyBuyNow() ? View.GONE : View.VISIBLE);

        Picasso.with(getContext())
                .load(ImageUtils.getImageUrl(this.lot.getMainImage()))
                .a(ImageUtils.getPlaceholder())
                .into(lotImage);

        if (this.lot.canCurrentlyBuyNow()) {
            buyNowButton.setText(this.lot.getBuyNowPriceWithSymbol());
        }
    }

    @Override
    public void setBuyNowButtonEnabled(boolean enabled) {
        buyNowButton.setEnabled(enabled);
    }

    @Override
    public void setReminderButtonEnabled(boolean enabled) {
        reminderButton.setEnabled(enabled);
    }

    @Override
    public void setLotCardOnClickListener(LotCardOnClickListener listener) {
        this.lotCardOnClickListener = listener;
    }

    @Override
    public void setLotEnabled(boolean isEnabled) {
        if (lot.hasAlert()) {
            reminderButton.setCompoundDrawablesWithIntrinsicBounds(2130837857, 0, 0, 0);
            // Animates only on a change into the alert state: the card is enabled, an icon was
            // shown before, and it was the non-alert one. For example, setLot on a fresh card
            // leaves alertIconId at 0, so nothing animates; a later setLotEnabled(true) after the
            // lot gains an alert sees 2130837859 and animates.
            if (isEnabled && alertIconId != 0 && alertIconId != 2130837857) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), 2130968592);
                reminderButton.startAnimation(animation);
            }
            alertIconId = 2130837857;
        } else {
            reminderButton.setCompoundDrawablesWithIntrinsicBounds(2130837859, 0, 0, 0);
            alertIconId = 2130837859;
        }

        reminderButton.setText(String.valueOf(lot.getAlertsCount()));
    }
}
