/*
 * Compact lot card: a vertical layout showing one lot's image, title, starting bid or buy-now and
 * retail prices, condition, material, shipping, size and color tags, and reminder and buy-now
 * buttons. The layout is inflated in the constructor, the views are bound in onFinishInflate, and
 * bindLot then fills them from a lot. Taps on the card and its two buttons go to an optional
 * LotCardOnClickListener, together with the card and its lot. loadedImageUrl stops the same image
 * from being requested twice, and alertIconResId remembers the last reminder icon so the tada
 * animation plays only when the icon turns on.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.tornerex.R;
import com.tornerex.assets.AssetManager;
import com.tornerex.interfaces.ILotCardView;
import com.tornerex.listener.LotCardOnClickListener;
import com.tornerex.models.Condition;
import com.tornerex.models.Lot;
import com.tornerex.models.Material;
import com.tornerex.utils.GeneralUtils;
import com.tornerex.utils.ImageUtils;

public class LotCardView extends LinearLayout implements View.OnClickListener, ILotCardView {
    /**
     * The view fields stay package-private so the view injector can assign them.
     */
    ImageView lotImage;

    TextView lotTitle;

    TextView startingBid;

    TextView msrpView;

    TextView buyNowPrice;

    LinearLayout reminderButton;

    ImageView reminderImage;

    TextView reminderCount;

    View buttonDivider;

    LinearLayout buyNowButton;

    ImageView buyNowImage;

    TextView buyNowLabel;

    TextView lotCondition;

    TextView lotShipping;

    ImageView lotMaterial;

    TextView lotSizes;

    TextView lotColors;

    /**
     * The bound lot: null until bindLot receives a non-null lot, and null again after clear.
     */
    Lot lot;
    /**
     * Last reminder icon shown; 0 before the first setLotEnabled call.
     */
    private int alertIconResId;
    boolean imageLaidOut;
    /**
     * Formatted URL of the last requested image.
     */
    private String loadedImageUrl;
    private LotCardOnClickListener lotCardListener;

    public LotCardView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public LotCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LotCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {
        setOrientation(LinearLayout.VERTICAL);
        setOnClickListener(this);
        LayoutInflater.from(context).inflate(R.layout.view_lotcard, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        // ORs the strike-through flag into the existing paint flags, so the retail price is struck
        // through and the other flags are kept.
        msrpView.setPaintFlags(msrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public void setLotCardOnClickListener(LotCardOnClickListener listener) {
        lotCardListener = listener;
    }

    @Override
    public String getLotId() {
        return lot != null ? lot.getId() : null;
    }


    /**
     * Whole-card taps are reported as onLotClick, and the lot may be null. Nothing happens
     * without a listener.
     */
    @Override
    public void onClick(View v) {
        if (lotCardListener != null) {
            lotCardListener.onLotClick(this, lot);
        }
    }

    /**
     * Reminder-button taps are reported as onReminderClick.
     */
    void onReminderClick(View v) {
        if (lotCardListener != null) {
            lotCardListener.onReminderClick(this, lot);
        }
    }

    /**
     * Buy-now taps are reported as onBuyNowClick, with a possibly null lot.
     */
    void onBuyNowClick(View v) {
        if (lotCardListener != null) {
            lotCardListener.onBuyNowClick(this, lot);
        }
    }

    public void clear() {
        // Resetting loadedImageUrl makes the next bind request its image even if the URL repeats.
        // With the listener dropped, taps do nothing until a new one is set.
        lot = null;
        loadedImageUrl = null;
        lotCardListener = null;
        lotImage.setImageResource(R.color.white_bg);
    }

    @Override
    public void setLot(Lot lot) {
        bindLot(lot, false, false);
    }

    public void bindLot(Lot lot, final boolean hideMaterialBadge, final boolean showSeparateBadges) {
        // A null lot is ignored, and the previous content stays in place.
        if (lot == null) return;

        this.lot = lot;
        // The field is set first because loadImage reads the shipping price, condition, material
        // and image size from it.
        loadImage(this.lot.getMainImage(), hideMaterialBadge, showSeparateBadges);
        lotTitle.setText(this.lot.getTitle());
        startingBid.setText(String.format("Starting bid: $%s", GeneralUtils.formatPrice(this.lot.getStartingBidPrice())));

        // Sizes and colors appear only when the size/color catalog variant is on and the value is
        // non-empty. Each value is put into its string resource and rendered as HTML.
        if (!AssetManager.getInstance().getVariants().isSizeColorCatalogs()) {
            lotSizes.setVisibility(View.GONE);
            lotColors.setVisibility(View.GONE);
        } else {
            String sizes = this.lot.getSizes();
            if (!TextUtils.isEmpty(sizes)) {
                String formattedSizes = getContext().getString(R.string.lot_card_sizes, sizes);
                lotSizes.setVisibility(View.VISIBLE);
                lotSizes.setText(Html.fromHtml(formattedSizes));
            } else {
                lotSizes.setVisibility(View.GONE);
            }

            String colors = this.lot.getColors();
            if (!TextUtils.isEmpty(colors)) {
                String formattedColors = getContext().getString(R.string.lot_card_colors, colors);
                lotColors.setVisibility(View.VISIBLE);
                lotColors.setText(Html.fromHtml(formattedColors));
            } else {
                lotColors.setVisibility(View.GONE);
            }
        }

        // Buy-now lots show the buy-now price, the retail price when the lot allows it, the
        // divider and the buy-now button, and hide the starting bid. Other lots show only the
        // starting bid.
        if (this.lot.canCurrentlyBuyNow()) {
            if (this.lot.shouldShowRetailPrice()) {
            	msrpView.setText(this.lot.getRetailPriceWithSymbol());
            	msrpView.setVisibility(View.VISIBLE);
            }else {
            	msrpView.setVisibility(View.GONE);
            }
            buyNowPrice.setText(this.lot.getBuyNowPriceWithSymbol());
            buyNowPrice.setVisibility(View.VISIBLE);
            startingBid.setVisibility(View.GONE);
            reminderCount.setText(String.valueOf(this.lot.getAlertsCount()));
            buttonDivider.setVisibility(View.VISIBLE);
            buyNowButton.setVisibility(View.VISIBLE);
            buyNowImage.setVisibility(View.VISIBLE);
            buyNowLabel.setVisibility(View.VISIBLE);
        } else {
            reminderCount.setText(String.valueOf(this.lot.getAlertsCount()));
            buyNowPrice.setVisibility(View.GONE);
            msrpView.setVisibility(View.GONE);
            startingBid.setVisibility(View.VISIBLE);
            buttonDivider.setVisibility(View.GONE);
            buyNowButton.setVisibility(View.GONE);
            buyNowImage.setVisibility(View.GONE);
            buyNowLabel.setVisibility(View.GONE);
        }

        buyNowPrice.setTextColor(getResources().getColor(R.color.dark_grey));

        // Refreshes the reminder icon and count for the new lot without animating.
        setLotEnabled(false);
    }

    private void loadImage(String imageUrl, final boolean hideMaterialBadge, final boolean showSeparateBadges) {
        // The free-shipping badge shows only with showSeparateBadges, the free-shipping variant
        // and a local shipping price of exactly 0. PorterDuff SRC paints the badge background in
        // the free-shipping color, replacing its own pixels.
        if (showSeparateBadges && AssetManager.getInstance().getVariants().isFreeShippingBanner() && lot.getShippingPriceLocal() == 0) {
            Drawable background = lotShipping.getBackground();
            lotShipping.setVisibility(VISIBLE);
            background.setColorFilter(getContext().getResources().getColor(R.color.free_shipping_color), PorterDuff.Mode.SRC);
        } else {
            lotShipping.setVisibility(GONE);
        }

        // Condition and material tags are set before the URL check, so they update even when the
        // lot has no image.
        Condition.setupConditionTag(getContext(), lotCondition, lot.getCondition());
        Material.setupMaterialBadge(lotMaterial, lot.getProductMaterial(), hideMaterialBadge);

        // Forgetting the URL means a later bind that has an image always requests it.
        if (imageUrl == null) {
            loadedImageUrl = null;
            lotImage.setImageResource(R.color.white_bg);
            return;
        }

        // Not measured yet: load the image again once the first layout pass gives it a width
        if (lotImage.getMeasuredWidth() == 0) {
            imageLaidOut = false;
            // The code below still runs now with width 0. This listener calls loadImage again for
            // the lot bound at that moment, which recomputes the size and height. The request
            // repeats only if that URL differs from loadedImageUrl.
            lotImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (lotImage.getMeasuredWidth() > 0) {
                        if (!imageLaidOut && lot != null) {
                            loadImage(lot.getMainImage(), hideMaterialBadge, showSeparateBadges);
                            imageLaidOut = true;
                        }
                        // The listener is removed only on API 16 and up. On older versions it
                        // stays registered, and imageLaidOut stops further loads until a later
                        // zero-width call resets the flag.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            lotImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }

        // The two calls mirror each other, swapping the view-size slots and the image's width and
        // height. Both use the current measured width, which is 0 on a pass before layout.
        int width = ImageUtils.calculateSize(lotImage.getMeasuredWidth(), 0, lot.getMainImageWidth(), lot.getMainImageHeight(), ImageView.ScaleType.CENTER_CROP);
        int height = ImageUtils.calculateSize(0, lotImage.getMeasuredWidth(), lot.getMainImageHeight(), lot.getMainImageWidth(), ImageView.ScaleType.CENTER_CROP);

        ViewGroup.LayoutParams lp = lotImage.getLayoutParams();
        lp.height = height;
        lotImage.setLayoutParams(lp);

        String formattedUrl = ImageUtils.formatImageUrl(imageUrl);
        // A request is made only when the formatted URL differs from the last one, so a relayout
        // or a rebind to the same image does not reload it.
        if (loadedImageUrl == null || !loadedImageUrl.equals(formattedUrl)) {
            loadedImageUrl = formattedUrl;
            RequestCreator requestCreator = Picasso.with(getContext()).load(formattedUrl);
            // Size arguments are passed only when at least one computed dimension is positive, and
            // the computed values are used only on API 19 and up.
            if (width > 0 || height > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    requestCreator.b(width, height).d();
                } else {
                    requestCreator.b().d();
                }
            }
            requestCreator.a(ImageUtils.getPicassoConfig()).a(R.color.white_bg).into(lotImage);
        }
    }

    @Override
    public ImageView getLotImageView() {
        return lotImage;
    }

    @Override
    public void setReminderButtonEnabled(boolean enabled) {
        reminderButton.setEnabled(enabled);
    }

    @Override
    public void setBuyNowButtonEnabled(boolean enabled) {
        buyNowButton.setEnabled(enabled);
    }

    @Override
    public void setLotEnabled(boolean animateIcon) {
        // Needs a bound lot. The tada animation plays only when animateIcon is true and the
        // previous icon was the off icon, so a fresh card (0) or one already on does not animate.
        // For example, bindLot sets the off icon without animation; a later call with true after
        // the alert is set plays it once, and a repeat call does not.
        if (lot.hasAlert()) {
            reminderImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.reminder_btn_on));
            if (animateIcon && alertIconResId != 0 && alertIconResId != R.drawable.reminder_btn_on) {
                Animation alertAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.tada);
                reminderImage.startAnimation(alertAnimation);
            }
            alertIconResId = R.drawable.reminder_btn_on;
        } else {
            reminderImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.reminder_btn_off));
            alertIconResId = R.drawable.reminder_btn_off;
        }
        reminderCount.setText(String.valueOf(lot.getAlertsCount()));
    }

}
