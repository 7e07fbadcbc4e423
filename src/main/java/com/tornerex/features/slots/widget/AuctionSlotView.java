/*
 * Renders one AuctionSlot on a card: bind() stores the slot and listener, then fills the image,
 * prices, badges, ratings, bid button and a countdown bar from the slot's elements. Two time-based
 * parts keep their own state between binds. The countdown is an AnimatorSet that shrinks the timer
 * indicator, and lastTimerState keeps repeated binds with an unchanged timer string from
 * restarting it. The outbid expiry is a java.util.Timer task that posts back to the UI thread and
 * reports through the listener. reset() and onDetachedFromWindow() cancel pending work, and
 * reset() also drops the listener, so a reused view must be bound again.
 */
package com.tornerex.features.slots.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import androidx.databinding.DataBindingUtil;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.tornerex.R;
import com.tornerex.databinding.ViewAuctionSlotBinding;
import com.tornerex.managers.AssetManager;
import com.tornerex.models.slots.AuctionSlot;
import com.tornerex.models.slots.FilteredLot;
import com.tornerex.models.slots.element.BidButtonElement;
import com.tornerex.models.slots.element.ImageElement;
import com.tornerex.models.slots.element.TextElement;
import com.tornerex.utils.DateTimeUtil;

import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AuctionSlotView extends CardView {

    public final static String CLASS_NAME = "com.tornerex.features.slots.widget.AuctionSlotView";
    /**
     * Inflated in init before any other method runs; every child view is reached through it.
     */
    private ViewAuctionSlotBinding binding;
    // Auction slot being displayed in view
    private AuctionSlot slot;
    // Source of the image currently shown on the card
    private String imageSource;
    // Reminder button state
    private boolean reminder;
    // Animations
    private AnimatorSet timerAnimator;
    /**
     * One Animation instance, used both to pulse the bid button and to pulse the outbid overlay.
     */
    private Animation pulseAnimation;
    // Timer that waits for outbidding to expire
    private Timer timer;
    /**
     * Most recently scheduled expiry task; startOutbidTimer cancels the previous one before
     * scheduling a new one, so only the newest can still fire.
     */
    private OutbidExpireCallback outbidExpireCallback;
    // State of timer
    private String lastTimerState;
    // Callback for user interactions with a given slot
    private OnSlotEventListener listener;

    /**
     * Each constructor ends in init, so the binding, Timer and pulse animation exist however the
     * view is created.
     */
    public AuctionSlotView(Context context) {
        super(context);
        init(context);
    }

    public AuctionSlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AuctionSlotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Initializes the component by creating the outbid timer, loading the pulse animation and inflating the layout.
     */
    private void init(final Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // One Timer per view; its background thread runs OutbidExpireCallback, which is why that
        // task posts to the view instead of touching views itself.
        timer = new Timer();

        pulseAnimation = AnimationUtils.loadAnimation(context, R.anim.pulse_bid_button);
        // Attaching to this card makes the layout's views children of the card.
        binding = DataBindingUtil.inflate(inflater, R.layout.view_auction_slot, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Clicking the card notifies the event listener.
        setOnClickListener(this::onCardClick);
        binding.heartButton.setOnClickListener(this::onHeartButtonClick);

        // OR-ing the flag keeps the existing paint flags and adds a strike-through to the retail
        // price.
        binding.auctionActiveLotRetailPrice.setPaintFlags(binding.auctionActiveLotRetailPrice
                .getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private void onCardClick(@SuppressWarnings("unused") View view) {
        notifySlotClicked();
    }

    private void onHeartButtonClick(@SuppressWarnings("unused") View view) {
        toggleReminder();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only reported while the "pubnub" experiment is on and a listener exists; slot is still
        // null here if bind has not run yet.
        if (AssetManager.INSTANCE.isExperimentEnabled("pubnub") && listener != null) {
            listener.onSlotAttached(slot);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels and purges the pending outbid task and stops the pulse, so no expiry callback or
        // animation outlives the view's time on screen.
        cancelOutbidTimer();
        timer.purge();
        binding.auctionBidButton.clearAnimation();
        if (AssetManager.INSTANCE.isExperimentEnabled("pubnub") && listener != null) {
            listener.onSlotDetached(slot);
        }
    }

    /**
     * Clears the cached image, timers, animations and listeners of this view.
     */
    @SuppressWarnings("WeakerAccess")
    public void reset() {
        // Clearing the cached source makes the next bindImage load the image even if the URL is
        // unchanged.
        imageSource = null;
        cancelOutbidTimer();
        resetTimer();
        // With the listener gone, clicks, reminder toggles and expiry notifications are ignored
        // until bind supplies a new one.
        listener = null;

        pulseAnimation.setAnimationListener(null);
        binding.auctionBidButton.clearAnimation();
        binding.activeLotRatings.setRatingText(null, null);
        binding.activeLotRatings.forceLayout();
        binding.auctionBidButton.setOnClickListener(null);
        binding.auctionActiveLotImage.setImageResource(R.color.image_placeholder_shade);
    }

    /**
     * @return The AuctionSlot last bound to this view, or null.
     */
    public AuctionSlot getSlot() {
        return slot;
    }

    /**
     * @param slot          AuctionSlot that will be represented by this view.
     * @param filteredLots  Optional FilteredLots accessed as a lotid-indexed dictionary.
     * @param animate       Whether the bid button may pulse
     * @param listener      A listener to call when events occur
     */
    public void bind(@NonNull final AuctionSlot slot, Map<Long, FilteredLot> filteredLots, final boolean animate, OnSlotEventListener listener) {
        // The listener is stored first because the pubnub notifications below go through
        // this.listener; with that experiment on and a different slot, a null listener cannot be
        // passed here.
        this.listener = listener;

        // Slots are compared with equals, so rebinding an equal slot with fresh data sends no
        // detach/attach pair and keeps the running countdown; a different slot detaches the old
        // one, if any, and attaches the new one.
        if (AssetManager.INSTANCE.isExperimentEnabled("pubnub") && !slot.equals(this.slot)) {
            if (this.slot != null) {
                this.listener.onSlotDetached(this.slot);
            }
            this.listener.onSlotAttached(slot);
        }

        // Only a new slot clears the timer cache; for the same slot bindTimer decides whether the
        // countdown must restart.
        if (!slot.equals(this.slot)) {
            resetTimer();
        }

        this.slot = slot;

        // Restore the reminder state from the filtered lots.
        reminder = filteredLots != null && filteredLots.containsKey(slot.getLotId())
                && filteredLots.get(slot.getLotId()).isReminder();
        // reminder is true only when filteredLots is non-null, has an entry for this lot id and
        // that entry is a reminder; otherwise the heart is unselected.
        updateReminderState(reminder);
        // The binding root and the card itself both lead to notifySlotClicked, so a tap anywhere
        // on the card reports the slot.
        binding.getRoot().setOnClickListener(this::onRootClick);

        binding.auctionBidButton.setOnClickListener(this::onBidButtonClick);

        bindImage      (this.slot.getLotImage());
        bindRetailPrice(this.slot.getRetail());
        bindDiscount   (this.slot.getDiscount());
        bindSubtitle   (this.slot.getHighBidder());
        // The rating average and rating count are passed as the two texts of the ratings view.
        bindPriceRange (this.slot.getRatingAvg(), this.slot.getRatingCount());
        bindFooter     (this.slot.getScarcity());
        bindTitle      (this.slot.getBidCount());
        bindLabel      (this.slot.getDealDropBadge());

        Resources res = getResources();
        BidButtonElement bidButton = this.slot.getBidButton();

        // Must run before bindTimer: a pulse calls resetTimer, clearing lastTimerState, so
        // bindTimer then restyles and rebuilds the countdown.
        bindBidButtonState(animate, res, bidButton);

        bindTimer(bidButton);
    }

    private void onRootClick(@SuppressWarnings("unused") View view) {
        notifySlotClicked();
    }

    private void onBidButtonClick(View view) {
        notifyBidButtonClicked(view, slot);
    }

    private void bindLabel(TextElement element) {
        // A missing element or empty text hides the badge entirely (GONE).
        if (element == null || TextUtils.isEmpty(element.getText())) {
            binding.dealDropBadge.setVisibility(GONE);
        } else {
            binding.badgeText.setText(element.getText());
            binding.dealDropBadge.setVisibility(VISIBLE);
        }
    }

    private void updateReminderState(boolean selected) {
        // Visibility follows the "reminders" experiment on every bind; the selected state follows
        // the reminder flag.
        binding.heartButton.setVisibility(AssetManager.INSTANCE.isExperimentEnabled("reminders") ? VISIBLE : GONE);
        binding.heartButton.setSelected(selected);
    }

    private void bindPriceRange(@Nullable TextElement elementMin, @Nullable TextElement elementMax) {
        // INVISIBLE keeps the ratings' space in the layout; a null second text is passed on as
        // null.
        if (elementMin == null || !AssetManager.INSTANCE.isExperimentEnabled("ratings")) {
            binding.activeLotRatings.setVisibility(INVISIBLE);
        } else {
            binding.activeLotRatings.setVisibility(VISIBLE);
            binding.activeLotRatings.setRatingText(elementMin.getText(), elementMax != null ? elementMax.getText() : null);
            binding.activeLotRatings.setHorizontalAlignment(Gravity.END);
        }
    }

    /**
     * Binds the timer label and the timer indicator animation of the bid button.
     */
    private void bindTimer(BidButtonElement element) {
        String timer = element.getTimer();
        // A null timer, or a slot still waiting for pubnub data, hides the bar and clears the
        // cached state.
        if (timer == null || this.slot.getNeedsFetchingFromPubNub()) {
            resetTimer();
            return;
        }

        // A new timer string restyles the alert and indicator; an unchanged string returns while
        // the animator still runs, and otherwise falls through so a finished or missing countdown
        // is rebuilt.
        if (lastTimerState == null || !lastTimerState.equals(timer)) {
            lastTimerState = timer;

            switch (timer) {
                // "closed" and "active" share the active colors and show no alert text.
                case "closed":
                case "active":
                    binding.activeLotAlert.setText("");
                    binding.activeLotAlert.setTextColor(ContextCompat.getColor(getContext(), R.color.timer_status_active));
                    binding.auctionAuctioneerTimerIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.timer_indicator_active));
                    break;
                case "open":
                case "reset":
                    binding.activeLotAlert.setText(R.string.active_lot_now_open);
                    binding.activeLotAlert.setTextColor(ContextCompat.getColor(getContext(), R.color.timer_status_open));
                    binding.auctionAuctioneerTimerIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.timer_indicator_open));
                    break;
                case "going_once":
                    binding.activeLotAlert.setText(R.string.active_lot_going_once);
                    binding.activeLotAlert.setTextColor(ContextCompat.getColor(getContext(), R.color.timer_status_going_once));
                    binding.auctionAuctioneerTimerIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.timer_indicator_going_once));
                    break;
                case "going_twice":
                    binding.activeLotAlert.setText(R.string.active_lot_going_twice);
                    binding.activeLotAlert.setTextColor(ContextCompat.getColor(getContext(), R.color.timer_status_going_twice));
                    binding.auctionAuctioneerTimerIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.timer_indicator_going_twice));
                    break;
                // An unrecognised string hides the bar and clears the cache, so the same string is
                // examined again on the next bind.
                default:
                    resetTimer();
                    return;
            }
        } else if (timerAnimator != null && timerAnimator.isRunning()) {
            return;
        }

        if (timerAnimator != null) {
            // Passing false cancels the old animator without dropping the state just cached above;
            // the indicator it hides is made visible again below.
            hideTimer(false);
        }

        long timerEnd = element.getTimerEndMillis();
        long timerStart = element.getTimerStartMillis();

        // Fraction of the window still left, e.g. start 0, end 10000, now 4000 gives 1 -
        // 4000/10000 = 0.6.
        float pctRemaining = 1.0f - (System.currentTimeMillis() - timerStart) / (float)(timerEnd - timerStart);
        // Time left until the end; zero or less means the countdown is over and the bar is hidden
        // below.
        long lengthMillis = DateTimeUtil.millisUntil(timerEnd);

        if (lengthMillis > 0) {
            timerAnimator = new AnimatorSet();

            final long finishDurationMillis = 250;

            AnimatorSet finishAnimator = null;
            // At 0.99 or more the window has only just opened: the bar first grows to full width
            // over 250 ms, and that time is taken from the shrink, e.g. 10000 ms left gives 250 ms
            // grow plus 9750 ms shrink, clamped at zero.
            if (pctRemaining >= 0.99f) {
                ObjectAnimator finishScaleX = ObjectAnimator.ofFloat(binding.auctionAuctioneerTimerIndicator, "scaleX", 1.0f);
                ObjectAnimator finishPivotX = ObjectAnimator.ofFloat(binding.auctionAuctioneerTimerIndicator, "pivotX", 0);

                finishAnimator = new AnimatorSet();
                finishAnimator.setDuration(finishDurationMillis);
                finishAnimator.playTogether(finishScaleX, finishPivotX);

                lengthMillis -= finishDurationMillis;
                if (lengthMillis < 0) {
                    lengthMillis = 0;
                }
            } else {
                // Otherwise the bar jumps straight to the current fraction, e.g. 0.6, and shrinks
                // from there.
                binding.auctionAuctioneerTimerIndicator.setPivotX(0);
                binding.auctionAuctioneerTimerIndicator.setScaleX(pctRemaining);
            }

            AnimatorSet timeAnimator = new AnimatorSet();
            // Pivot 0 pins the left edge, so the bar shrinks toward the left until its scale is 0
            // at the end time.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(binding.auctionAuctioneerTimerIndicator, "scaleX", 0f);
            ObjectAnimator pivotX = ObjectAnimator.ofFloat(binding.auctionAuctioneerTimerIndicator, "pivotX", 0f);

            timeAnimator.setDuration(lengthMillis).playTogether(scaleX, pivotX);

            if (finishAnimator == null) {
                timerAnimator.play(timeAnimator);
            } else {
                timerAnimator.playSequentially(finishAnimator, timeAnimator);
            }

            binding.auctionAuctioneerTimerIndicator.setVisibility(VISIBLE);

            // A linear interpolator makes the width drop in proportion to elapsed time, matching
            // the fraction computed above.
            timerAnimator.setInterpolator(new LinearInterpolator());
            binding.activeLotAlert.setVisibility(VISIBLE);
            timerAnimator.start();
        } else {
            resetTimer();
        }
    }

    private void bindBidButtonState(boolean animate, Resources res, BidButtonElement element) {

        int expiresInSeconds = element.getExpiresInSeconds();

        // A positive expiry starts the outbid overlay; startOutbidTimer checks the absolute end
        // time and may still hide it if that has passed.
        if (expiresInSeconds > 0) {
            startOutbidTimer(element);
        } else {
            binding.auctionOutbidOverlay.setVisibility(GONE);
            cancelOutbidTimer();
        }

        final String buttonState = element.getState();
        final int backgroundLevelId;
        final boolean enableButton;

        String buttonText = element.getText();

        // The button text must be non-null, since it is searched for a newline.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(buttonText);
        int lineOfTheText = buttonText.indexOf("\n");
        if (lineOfTheText != -1) {
            // With a newline, the first line is scaled 1.25x and the rest, from the newline on,
            // 0.75x; e.g. in "BID\n$5" the "BID" part is enlarged and "\n$5" shrunk. Without one,
            // the whole text is 1.15x.
            stringBuilder.setSpan(new RelativeSizeSpan(1.25f), 0, lineOfTheText,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            stringBuilder.setSpan(new RelativeSizeSpan(0.75f), lineOfTheText,
                    buttonText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            stringBuilder.setSpan(new RelativeSizeSpan(1.15f), 0, buttonText.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // Disabled buttons get the disabled text color, and only their second line gets the
        // separate disabled-state color span.
        if ("disabled".equals(element.getState())) {
            binding.auctionBidButton.setTextColor(ContextCompat.getColor(getContext(), R.color.button_disabled));
            if (lineOfTheText != -1) {
                stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                        R.color.button_disabled_text_state)), lineOfTheText, buttonText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            binding.auctionBidButton.setTextColor(ContextCompat.getColor(getContext(), R.color.button));
        }
        binding.auctionBidButton.setText(stringBuilder);
        // While the slot awaits pubnub data, the state string is ignored: text cleared, loading
        // background, button disabled, progress shown.
        if (AssetManager.INSTANCE.isExperimentEnabled("pubnub") && slot.getNeedsFetchingFromPubNub()) {
            binding.auctionBidButton.setText("");
            backgroundLevelId = res.getInteger(R.integer.button_level_loading);
            enableButton = false;
            // Visibility changes are posted to the progress view's queue, so they take effect
            // after bind returns, in posting order.
            binding.buttonProgress.post(this::showProgressForLoading);
        } else {
            // Switching on a String needs a non-null state; unknown states fall to the default
            // level with the button disabled.
            switch (buttonState) {
                case "enabled":
                    backgroundLevelId = res.getInteger(R.integer.button_level_enabled);
                    enableButton = true;
                    binding.buttonProgress.post(this::hideProgressForEnabled);
                    break;
                case "disabled":
                    backgroundLevelId = res.getInteger(R.integer.button_level_disabled);
                    enableButton = false;
                    binding.buttonProgress.post(this::hideProgressForDisabled);
                    break;
                case "winning":
                    backgroundLevelId = res.getInteger(R.integer.button_level_winning);
                    enableButton = false;
                    binding.buttonProgress.post(this::hideProgressForWinning);
                    break;
                case "bidding":
                    // "bidding" reuses the disabled background yet stays enabled and forces the
                    // normal text color over any set above.
                    backgroundLevelId = res.getInteger(R.integer.button_level_disabled);
                    enableButton = true;
                    binding.buttonProgress.post(this::hideProgressForBidding);
                    binding.auctionBidButton.setTextColor(ContextCompat.getColor(getContext(), R.color.button));
                    break;
                case "won":
                    backgroundLevelId = res.getInteger(R.integer.button_level_won);
                    enableButton = false;
                    binding.buttonProgress.post(this::hideProgressForWon);
                    break;
                case "waiting":
                    backgroundLevelId = res.getInteger(R.integer.button_level_loading);
                    enableButton = false;
                    binding.buttonProgress.post(this::showProgressForWaiting);
                    // "waiting" replaces the styled text with nothing, leaving only the progress
                    // indicator.
                    binding.auctionBidButton.setText("");
                    break;
                case "confirm":
                    backgroundLevelId = res.getInteger(R.integer.button_level_confirm);
                    enableButton = true;
                    binding.buttonProgress.post(this::hideProgressForConfirm);
                    break;
                default:
                    backgroundLevelId = res.getInteger(R.integer.button_level_default);
                    enableButton = false;
                    binding.buttonProgress.post(this::hideProgressForDefault);
                    break;
            }
        }

        Drawable background = binding.auctionBidButton.getBackground();
        // The background drawable's level, taken from integer resources, selects its look for the
        // state.
        background.setLevel(backgroundLevelId);
        binding.auctionBidButton.setEnabled(enableButton);

        // The pulse flag is cleared on the element itself, so rebinding the same element object
        // does not pulse again; resetTimer makes bindTimer restart the countdown.
        if (element.getPulse() && animate) {
            resetTimer();
            element.setPulse(false);
            pulseBidButton();
        }
    }

    /**
     * Only the loading and waiting states show the progress indicator; every other state's helper
     * hides it.
     */
    private void showProgressForLoading() {
        binding.buttonProgress.setVisibility(VISIBLE);
    }

    private void hideProgressForEnabled() {
        binding.buttonProgress.setVisibility(GONE);
    }

    private void hideProgressForDisabled() {
        binding.buttonProgress.setVisibility(GONE);
    }

    private void hideProgressForWinning() {
        binding.buttonProgress.setVisibility(GONE);
    }

    private void hideProgressForBidding() {
        binding.buttonProgress.setVisibility(GONE);
    }

    private void hideProgressForWon() {
        binding.buttonProgress.setVisibility(GONE);
    }

    private void showProgressForWaiting() {
        binding.buttonProgress.setVisibility(VISIBLE);
    }

    private void hideProgressForConfirm() {
        binding.buttonProgress.setVisibility(GONE);
    }

    private void hideProgressForDefault() {
        binding.buttonProgress.setVisibility(GONE);
    }

    private void bindTitle(TextElement element) {
        // A null element leaves whatever bid count text the view already had.
        if (element == null) {
            return;
        }

        binding.activeLotBidCount.setText(element.getText());
    }

    private void bindSubtitle(TextElement element) {
        if (element == null) {
            binding.highestBidder.setVisibility(GONE);
        } else {
            // Only this branch sets the image height, to the slot card image dimension.
            ViewGroup.LayoutParams layoutParams = binding.auctionActiveLotImage.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.slot_card_image_hight);
            binding.auctionActiveLotImage.setLayoutParams(layoutParams);
            binding.highestBidder.setVisibility(VISIBLE);
            binding.highestBidder.setText(element.getText());
        }
    }

    private void bindFooter(TextElement element) {
        if (element == null || TextUtils.isEmpty(element.getText())) {
            // GONE removes the footer badge's space, unlike the discount and retail price, which
            // use INVISIBLE to keep it.
            binding.universalBadge.setVisibility(GONE);
        } else {
            binding.universalBadge.setVisibility(VISIBLE);
            binding.universalBadge.setText(element.getText());
        }
    }

    private void bindDiscount(TextElement element) {
        if (element == null || TextUtils.isEmpty(element.getText())) {
            binding.auctionActiveLotOff.setVisibility(INVISIBLE);
        } else {
            binding.auctionActiveLotOff.setVisibility(VISIBLE);
            binding.auctionActiveLotOff.setText(element.getText());
        }
    }

    private void bindRetailPrice(TextElement element) {
        if (element == null || TextUtils.isEmpty(element.getText())) {
            binding.auctionActiveLotRetailPrice.setVisibility(INVISIBLE);
        } else {
            binding.auctionActiveLotRetailPrice.setVisibility(VISIBLE);
            binding.auctionActiveLotRetailPrice.setText(element.getText());
        }
    }

    private void pulseBidButton() {
        binding.auctionBidButton.startAnimation(pulseAnimation);
    }

    private void startOutbidTimer(@NonNull BidButtonElement element) {
        Date now = DateTimeUtil.now();
        // The expiry end is an absolute time, used both for the past check and as the Timer's
        // scheduled date.
        Date onYourMarkGo = new Date(element.getExpiresInEndMillis());

        // An end time already passed hides the overlay instead of scheduling a task that would
        // fire at once.
        if (now.after(onYourMarkGo)) {
            binding.auctionOutbidOverlay.setVisibility(GONE);
            cancelOutbidTimer();
        } else {
            binding.auctionOutbidOverlay.setVisibility(VISIBLE);
            binding.auctionOutbidOverlay.startAnimation(pulseAnimation);

            cancelOutbidTimer();
            // The task captures the slot bound now, so the expiry reports that slot.
            outbidExpireCallback = new OutbidExpireCallback(this, slot);
            timer.schedule(outbidExpireCallback, onYourMarkGo);
        }
    }

    private void cancelOutbidTimer() {
        if (outbidExpireCallback != null) {
            outbidExpireCallback.cancel();
            // Cancelled tasks stay in the Timer's queue until purged.
            timer.purge();
        }
    }

    private void bindImage(ImageElement element) {
        // A missing element shows the placeholder and clears the cache; a non-null element with a
        // null source leaves the current image alone.
        if (element == null) {
            imageSource = null;
            binding.auctionActiveLotImage.setImageResource(R.color.image_placeholder_shade);
        } else {
            String src = element.getSource();

            if (src != null) {
                // Case-insensitive comparison skips reloading when only letter case of the same
                // source differs.
                if (imageSource == null || !imageSource.equalsIgnoreCase(src)) {
                    imageSource = src;
                    binding.auctionActiveLotImage.setImageUrl(imageSource);
                }
            }
        }
    }

    private void resetTimer() {
        // Hides the bar and also forgets lastTimerState, unlike hideTimer(false).
        hideTimer(true);
    }

    private void hideTimer(boolean resetCache) {
        if (resetCache) {
            lastTimerState = null;
        }
        // INVISIBLE keeps the alert and indicator's layout space while hidden.
        binding.activeLotAlert.setVisibility(INVISIBLE);
        binding.auctionAuctioneerTimerIndicator.setVisibility(INVISIBLE);

        if (timerAnimator != null) {
            // Listeners are removed before cancel so no end callbacks run for a discarded
            // animator.
            timerAnimator.removeAllListeners();
            timerAnimator.cancel();
            timerAnimator = null;
        }
    }

    /**
     * Notifies the event listener that the given slot was clicked.
     */
    public void notifySlotClicked() {
        // A null listener, e.g. after reset(), makes this a no-op.
        if (listener != null) {
            listener.onSlotClicked(slot);
        }
    }

    /**
     * Notifies the event listener that the bid button on the given slot was clicked.
     */
    public void notifyBidButtonClicked(@NonNull View view, @NonNull AuctionSlot slot) {
        if (listener != null) {
            listener.onBidButtonTapped(view, slot);
        }
    }

    /**
     * Notifies the event listener that the outbid overlay of the given slot expired.
     */
    public void notifySlotTapped(@NonNull AuctionSlot slot) {
        // Called on the UI thread by OutbidExpireCallback.expire; forwards to onOutbidExpired.
        if (listener != null) {
            listener.onOutbidExpired(slot);
        }
    }

    public void toggleReminder() {
        // The heart shows the new state before the listener runs, then the flag flips; e.g. false
        // selects the heart, calls onReminderSet and leaves reminder true.
        binding.heartButton.setSelected(!reminder);

        if (reminder) {
            if (listener != null) {
                listener.onReminderCleared(slot);
            }
        } else {
            if (listener != null) {
                listener.onReminderSet(slot);
            }
        }

        reminder = !reminder;
    }

    public interface OnSlotEventListener {

        /**
         * Invoked when the auction slot received a tap on its bid button.
         */
        void onBidButtonTapped(@NonNull View view, @NonNull AuctionSlot slot);

        /**
         * Invoked when the slot itself was clicked.
         */
        void onSlotClicked(@NonNull AuctionSlot slot);

        /**
         * Invoked when the view is attached to the window or starts showing this slot.
         */
        void onSlotAttached(AuctionSlot slot);

        /**
         * Invoked when the view is detached from the window or stops showing this slot.
         */
        void onSlotDetached(AuctionSlot slot);

        /**
         * Invoked when the outbid overlay of the slot expired.
         */
        void onOutbidExpired(@NonNull AuctionSlot slot);

        /**
         * Called by toggleReminder when the reminder turns on.
         */
        void onReminderSet(@NonNull AuctionSlot slot);

        /**
         * Called by toggleReminder when the reminder turns off.
         */
        void onReminderCleared(@NonNull AuctionSlot slot);
    }

    /**
     * Runs on the Timer's background thread, so it only posts work to the view.
     */
    private class OutbidExpireCallback extends TimerTask {

        private final AuctionSlot slot;
        private final AuctionSlotView view;

        private OutbidExpireCallback(@NonNull AuctionSlotView view, @NonNull AuctionSlot slot) {
            this.slot = slot;
            this.view = view;
        }

        private void expire() {
            view.notifySlotTapped(slot);
        }

        @Override
        public void run() {
            // Posting moves the notification onto the UI thread, where the listener is called.
            view.post(this::expire);
        }
    }
}
