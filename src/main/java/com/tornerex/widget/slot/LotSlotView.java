/*
 * A card that shows one lot from a Slot: image, title, retail and discount prices, condition,
 * material, a buy-now button and a deal countdown. bind reads each named element from the slot and
 * fills the matching views. Buy-now clicks go to a listener supplied by the caller, with the slot
 * stored as the button's tag. The countdown is either a fixed minutes-and-seconds label, used
 * while the element has no expiry, or a DealCountdown started through refreshCountdown that
 * rewrites the label each second; detaching cancels it.
 */
package com.tornerex.widget.slot;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import androidx.cardview.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.tornerex.R;
import com.tornerex.features.lots.LotActivity;
import com.tornerex.model.slot.Element;
import com.tornerex.model.slot.Slot;
import com.tornerex.models.Condition;
import com.tornerex.models.Material;
import com.tornerex.utils.DateTimeUtil;
import com.tornerex.utils.ImageUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LotSlotView extends CardView{

    public static final String className = LotSlotView.class.getName();

    Button buyNowButton;
    TextView bidButtonText;
    TextView dealCountdownLabel;
    TextView percentageOffLabel;
    TextView conditionLabel;
    ImageView materialImage;
    TextView retailPriceLabel;
    ImageView lotImage;
    TextView lotTitleLabel;
    private Slot slot;
    private DealCountdown countdown;

    public LotSlotView(Context context) {
        super(context);
        init(context);
    }

    public LotSlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LotSlotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_wrap_slot_lot, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        retailPriceLabel.setPaintFlags(retailPriceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The buy-now background always uses the enabled-bid level, and bind never changes it.
        buyNowButton.getBackground().setLevel(getResources().getInteger(R.integer.btn_bid_enabled));
    }


    /**
     * Needs bind to have run first, since slot is dereferenced here. startExpiry is called on an
     * element that has no expiry before its expiry is read, and any running countdown is replaced
     * rather than doubled.
     */
    public void refreshCountdown(){
        Element countdownElem = slot.getElement("countdown");
        if(countdownElem != null && countdownElem.getExpiryMillis() == null){
            countdownElem.startExpiry();
        }

        if(countdownElem != null) {
            // The time left can be zero or negative. CountDownTimer then finishes at once, and the
            // label shows 0 and 0.
            long remainingMillis = DateTimeUtil.millisUntil(new Date(countdownElem.getExpiryMillis()).getTime());
            if (countdown != null) countdown.cancel();
            countdown = new DealCountdown(remainingMillis, dealCountdownLabel, getContext().getString(R.string.slot_time));
            countdown.start();
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
    }

    /**
     * Static, so it holds only the label and format, not the card; ticks come roughly every 1000
     * ms.
     */
    private static class DealCountdown extends CountDownTimer {
        private boolean finished = false;
        private TextView label;
        private String format;

        public DealCountdown(long millisInFuture, TextView label, String format) {
            super(millisInFuture, 1000);
            this.label = label;
            this.format = format;
        }

        /**
         * Splits the time left into whole minutes and leftover seconds: 125400 ms gives 2 minutes,
         * and the remaining 5400 ms gives 5 seconds, formatted as (2, 5).
         */
        @Override public void onTick(long millisUntilFinished) {
            finished = false;
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - TimeUnit.MINUTES.toMillis(minutes));
            label.setText(String.format(format, minutes, seconds));
        }

        @Override public void onFinish() {
            label.setText(String.format(format, 0, 0));
            finished = true;
        }
    }

    /**
     * Needs a bound slot; its lot-image element's lot id is the lot that gets opened, and nothing
     * opens without that element.
     */
    void openLot(){
        Element lotImageElem = slot.getElement("lot-image");
        if (lotImageElem == null) return;
        getContext().startActivity(LotActivity.createIntent(getContext(), lotImageElem.getLotId(), null, "lot-slot"));
    }

    /**
     * Null until the first bind.
     */
    public Slot getSlot() {
        return slot;
    }

    public void bind(Slot slot, OnClickListener buyClickListener) {
        this.slot = slot;
        // The slot is stored as the button's tag, so the shared listener can get it back from the
        // clicked view.
        buyNowButton.setTag(slot);
        buyNowButton.setOnClickListener(buyClickListener);

        Element retailPrice = this.slot.getElement("retail");
        Element lotTitle = this.slot.getElement("lot-title");
        Element discount = this.slot.getElement("discount");
        Element lotImage = this.slot.getElement("lot-image");
        Element countdown = this.slot.getElement("countdown");
        Element buyNow = this.slot.getElement("buy-now-button");
        Element material = this.slot.getElement("lot-material");
        Element condition = this.slot.getElement("lot-condition");

        // Picasso loads the element's display text as the image address, fitted to the view, with
        // the placeholder shown meanwhile. With no element, only the placeholder is shown.
        if( lotImage != null ){
            Picasso.get().load(lotImage.getDisplayText(getContext())).placeholder(R.drawable.tornerex_com).fit().config(ImageUtils.getPreferredConfig()).into(this.lotImage);
        }else{
            this.lotImage.setImageResource(R.drawable.tornerex_com);
        }
        // Retail and discount are only written when present; otherwise the labels keep their
        // earlier text.
        if( retailPrice != null){
            retailPriceLabel.setText(retailPrice.getDisplayText(getContext()));
        }
        if( discount != null ){
            percentageOffLabel.setText(discount.getDisplayText(getContext()));
        }
        if( buyNow != null ){
            // Title and subtitle are joined by a space and upper-cased: title "buy" with subtitle
            // "now" gives "BUY NOW".
            StringBuilder message = new StringBuilder(buyNow.getTitle().toUpperCase());
            if( !TextUtils.isEmpty(buyNow.getSubtitle()) ){
                message.append(" ").append(buyNow.getSubtitle());
            }
            bidButtonText.setText(message.toString().toUpperCase());
        }
        // Any running countdown is stopped before the new slot decides whether to start one.
        if (this.countdown != null) {
            this.countdown.cancel();
            this.countdown = null;
        }
        // No expiry yet: show a static value. For 95 seconds, 95000 ms gives 1 minute, and the
        // 35000 ms left gives 35 seconds, shown as (1, 35). With no countdown element at all, the
        // else branch runs and refreshCountdown finds nothing to start.
        if( countdown != null && countdown.getExpiryMillis() == null ){
            long remainingMillis = TimeUnit.SECONDS.toMillis(countdown.getValueAmount());
            long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingMillis);
            remainingMillis -= TimeUnit.MINUTES.toMillis(minutes);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingMillis);
            dealCountdownLabel.setText(String.format(getContext().getString(R.string.slot_time), minutes, seconds));
        }else{
            refreshCountdown();
        }

        if( lotTitle != null ){
            lotTitleLabel.setVisibility(VISIBLE);
            lotTitleLabel.setText(lotTitle.getDisplayText(getContext()));
        }else{
            // GONE removes the title's space when there is no title.
            lotTitleLabel.setVisibility(GONE);
        }
        if( condition != null ){
            Condition.setupConditionTag(getContext(), conditionLabel,condition.getDisplayText(getContext()));
        }
        if( material != null ){
            Material.setupMaterialBadge(materialImage, material.getDisplayText(getContext()), false);
        }

    }

    public interface OnRefreshListener {
        public void onRefresh(Slot slot);
    }

}
