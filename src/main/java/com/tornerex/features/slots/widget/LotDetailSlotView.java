/*
 * Renders the bid area of a lot detail screen for either a live auction slot or an upcoming slot.
 * setAuctionSlot styles the bid button from the element's state and shows the retail price,
 * discount and bid count. It also shows an outbid button, which a java.util.Timer task hides again
 * at its expiry, and shrinks a timer bar with animators toward the timer end. setUpcomingSlot
 * greys the controls and runs a one-second CountDownTimer that writes the remaining time into the
 * button and shrinks the same bar. Child views are looked up in onFinishInflate, which both
 * setters need to have run, and detaching stops the countdown and the Timer.
 */
package com.tornerex.features.slots.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.CountDownTimer;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.models.slots.AuctionSlot;
import com.tornerex.models.slots.UpcomingSlot;
import com.tornerex.models.slots.element.BidButtonElement;
import com.tornerex.models.slots.element.StopwatchElement;
import com.tornerex.models.slots.element.TextElement;
import com.tornerex.utils.DateTimeUtil;

import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class LotDetailSlotView extends LinearLayout {

    public static final String TAG = LotDetailSlotView.class.getCanonicalName();

    private View timerIndicator;

    private Button bidButton,outbidButton;
    private TextView retailPrice,discount,bidCount;
    private ProgressBar progressBar;
    private AuctionSlot auctionSlot;
    private AnimatorSet animatorSet;
    private OutbidExpireCallback expireCallback;
    /**
     * Last timer state applied by setAuctionSlot; null forces the next call to recolor the bar and
     * rebuild its animation.
     */
    private String lastTimerState;
    private UpcomingCountDownTimer countDownTimer;
    /**
     * Background thread for the outbid expiry task; it is replaced on each setAuctionSlot because
     * a cancelled java.util.Timer cannot schedule again.
     */
    private Timer timer;
    private Animation outbidAnimation;
    private UpcomingSlot upcomingSlot;

    public LotDetailSlotView(Context context) {
        super(context);
        init(context);
    }

    public LotDetailSlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LotDetailSlotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from every constructor, so the animation and the child layout exist before
     * onFinishInflate looks up the children.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        outbidAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        LayoutInflater.from(context).inflate(R.layout.view_lot_detail_slot, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bidButton = (Button) findViewById(R.id.lot_details_bid_btn);
        outbidButton = (Button) findViewById(R.id.lot_details_outbid_button);
        bidCount = (TextView) findViewById(R.id.lot_details_bid_count);
        discount = (TextView) findViewById(R.id.lot_details_off);
        retailPrice = (TextView) findViewById(R.id.lot_details_retail_price);
        timerIndicator = findViewById(R.id.lot_details_timer_indicator);
        progressBar = (ProgressBar) findViewById(R.id.lot_details_progress);
        retailPrice.setPaintFlags(retailPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelCountdown();
        bidButton.clearAnimation();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Applies a live auction slot in a fixed order: reset the button look, cancel any upcoming
     * countdown and outbid timer, fill the text fields, style the button, then drive the timer
     * bar. Calling it again with the same timer state while the bar animation runs leaves that
     * animation alone. The outbid expiry task calls it again with the same slot when the outbid
     * button should go.
     */
    public void setAuctionSlot(AuctionSlot auctionSlot) {

        bidButton.setTextColor(ContextCompat.getColor(getContext(), R.color.button));
        bidButton.setBackgroundResource(R.drawable.btn_bid);
        timerIndicator.setVisibility(View.VISIBLE);
        progressBar.setVisibility(GONE);
        cancelCountdown();

        this.auctionSlot = auctionSlot;
        if (this.timer != null) {
            this.timer.cancel();
        }
        // The Timer thread is named after the slot id, and the old Timer is cancelled first so a
        // pending expiry task from a previous slot cannot fire.
        this.timer = new Timer(auctionSlot.getId());
        Resources resources = getResources();

        TextElement retail = auctionSlot.getRetail();
        TextElement discount = auctionSlot.getDiscount();
        TextElement bidCount = auctionSlot.getBidCount();
        BidButtonElement bidButton = auctionSlot.getBidButton();

        showRetailPrice(retail);
        showDiscount(discount);

        if (bidCount != null) {
            this.bidCount.setText(bidCount.getText());
            this.bidCount.setVisibility(VISIBLE);
        } else {
            this.bidCount.setVisibility(GONE);
        }

        // A positive expiry means the outbid button applies; otherwise it is hidden.
        if(bidButton.getExpiresInSeconds() > 0) {
            startOutbidExpiry(bidButton);
        } else {
            outbidButton.setVisibility(GONE);
        }

        String title = bidButton.getText();
        SpannableStringBuilder spannable = new SpannableStringBuilder(title);
        // A newline splits the title into a larger first line and a smaller rest. For example,
        // "BID\n+1" gets 1.25x on "BID" and 0.75x from the newline on, while a one-line title gets
        // 1.15x throughout.
        int newLinePos = title.indexOf("\n");

        if(newLinePos != -1){
            spannable.setSpan(
                new RelativeSizeSpan(1.25f),
                0,
                newLinePos,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            );

            spannable.setSpan(
                new RelativeSizeSpan(0.75f),
                newLinePos,
                title.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            );
        } else {
            spannable.setSpan(
                new RelativeSizeSpan(1.15f),
                0,
                title.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            );
        }

        // This check ignores case, unlike the switch below; when the title has two lines, only the
        // part from the newline on gets the disabled text color span.
        if("disabled".equalsIgnoreCase(bidButton.getState())){
            this.bidButton.setTextColor(getResources().getColor(R.color.button_disabled));

            if(newLinePos != -1){
                spannable.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.button_disabled_text_state)),
                    newLinePos,
                    title.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }else{
            this.bidButton.setTextColor(getResources().getColor(R.color.button));
        }

        this.bidButton.setText(spannable);

        // The state picks a level for the button background drawable and decides whether the
        // button is clickable; an unknown state falls to the default level and disables the
        // button.
        boolean enable = true;
        int state;

        switch (bidButton.getState()) {
            case "enabled":
                progressBar.setVisibility(GONE);
                state = resources.getInteger(R.integer.button_level_enabled);
                break;
            case "disabled":
                progressBar.setVisibility(GONE);
                state = resources.getInteger(R.integer.button_level_disabled);
                enable = false;
                break;
            case "won":
                progressBar.setVisibility(GONE);
                state = resources.getInteger(R.integer.button_level_won);
                enable = false;
                break;
            case "winning":
                progressBar.setVisibility(GONE);
                state = resources.getInteger(R.integer.button_level_winning);
                enable = false;
                break;
            // Bidding keeps the button enabled and leaves the progress bar as it is, using the
            // disabled level with the normal text color.
            case "bidding":
                state = resources.getInteger(R.integer.button_level_disabled);
                this.bidButton.setTextColor(getResources().getColor(R.color.button));
                break;
            // Waiting clears the button text and shows the progress bar in its place.
            case "waiting":
                state = resources.getInteger(R.integer.button_level_loading);
                this.bidButton.setText("");
                progressBar.setVisibility(VISIBLE);
                enable = false;
                break;
            case "confirm":
                progressBar.setVisibility(GONE);
                state = resources.getInteger(R.integer.button_level_confirm);
                break;
            default:
                state = resources.getInteger(R.integer.button_level_default);
                enable = false;
                break;
        }

        this.bidButton.getBackground().setLevel(state);
        this.bidButton.setEnabled(enable);

        // A pulse clears lastTimerState and stops the bar, so the code below recolors and restarts
        // it. The flag is cleared on the element so a later re-apply does not pulse again.
        if (bidButton.getPulse()) {
            resetTimerIndicator();
            bidButton.setPulse(false);
        }

        // This local String shadows the Timer field of the same name for the rest of the method.
        String timer = bidButton.getTimer();

        // Without a timer, or while the slot still awaits fetching, the bar is hidden and no
        // animation runs.
        if (timer == null || auctionSlot.getNeedsFetchingFromPubNub()) {
            resetTimerIndicator();
            return;
        }

        // When the state matches but the animation has already ended, control falls through and
        // rebuilds the animation without recoloring the bar.
        if (lastTimerState != null && lastTimerState.equals(timer)) {
            // do nothing, we already have the same configuration
            if (animatorSet != null && animatorSet.isRunning()) {
                // do nothing, animation is already running
                return;
            }
        } else {
            lastTimerState = timer;

            // Each known state sets the bar color; an unknown state hides the bar and returns
            // here.
            switch (timer) {
                case "reset":
                case "open":
                    timerIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.timer_indicator_open));
                    break;
                case "active":
                case "closed":
                    timerIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.timer_indicator_active));
                    break;
                case "going_once":
                    timerIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.timer_indicator_going_once));
                    break;
                case "going_twice":
                    timerIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.timer_indicator_going_twice));
                    break;
                default:
                    resetTimerIndicator();
                    return;
            }
        }

        if (animatorSet != null) {
            animatorSet.cancel();
        }

        long endTime = bidButton.getTimerEndMillis();
        long startTime = bidButton.getTimerStartMillis();
        // Fraction of the timer window still left. For example, start 0, end 10000 and now 2500
        // give 1 - 2500/10000 = 0.75.
        float progress = 1 - (float) (System.currentTimeMillis() - startTime) / (endTime - startTime);
        long timeToEnd = DateTimeUtil.millisUntil(endTime);

        if (timeToEnd > 0) {
            animatorSet = new AnimatorSet();

            AnimatorSet catchUpIndicator = null;

            // At 0.99 or more the timer has just restarted, so the bar first grows back to full
            // over 250 ms and the shrink gets 250 ms less, floored at 0. For example, 10000 ms
            // left becomes 9750 ms of shrinking.
            if (progress >= 0.99f) {
                Animator fillAnimator = ObjectAnimator.ofFloat(timerIndicator, "scaleX", 1f);
                Animator pivotAnimator = ObjectAnimator.ofFloat(timerIndicator, "pivotX", 0f);

                catchUpIndicator = new AnimatorSet();
                catchUpIndicator.setDuration(250).playTogether(fillAnimator, pivotAnimator);
                timeToEnd -= 250;

                if (timeToEnd < 0) {
                    timeToEnd = 0;
                }
            } else {
                // Otherwise the bar jumps straight to the remaining fraction, anchored at its left
                // edge by pivot 0.
                timerIndicator.setPivotX(0);
                timerIndicator.setScaleX(progress);
            }

            // Shrinks the bar to zero width toward its left edge over the time left, so it empties
            // as the timer ends.
            AnimatorSet timerAnimator = new AnimatorSet();
            Animator valueAnimator = ObjectAnimator.ofFloat(timerIndicator, "scaleX", 0f);
            Animator pivotAnimator = ObjectAnimator.ofFloat(timerIndicator, "pivotX", 0f);
            timerAnimator.setDuration(timeToEnd).playTogether(valueAnimator, pivotAnimator);

            if (catchUpIndicator == null) {
                animatorSet.play(timerAnimator);
            } else {
                animatorSet.playSequentially(catchUpIndicator, timerAnimator);
            }
            timerIndicator.setVisibility(View.VISIBLE);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.start();
        } else {
            // The timer is already past its end, so the bar is hidden.
            resetTimerIndicator();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the price's space in the layout when there is no text.
     */
    private void showRetailPrice(TextElement retail ){
        if (retail != null && !TextUtils.isEmpty(retail.getText())) {
            this.retailPrice.setVisibility(VISIBLE);
            this.retailPrice.setText(retail.getText());
        } else {
            this.retailPrice.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same rule as showRetailPrice: a missing or empty discount is made invisible but keeps its
     * space.
     */
    private void showDiscount(TextElement discount ){
        if (discount != null && !TextUtils.isEmpty(discount.getText())) {
            this.discount.setVisibility(VISIBLE);
            this.discount.setText(discount.getText());
        } else {
            this.discount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches the view to the closed look for an upcoming lot. It cancels the outbid Timer, stops
     * the bar animation, greys the button and bar, and hides the bid count, progress and outbid
     * button, then starts the countdown. The bar is made visible again right after
     * resetTimerIndicator hid it, so the countdown can scale it.
     */
    public void setUpcomingSlot(UpcomingSlot upcomingSlot) {
        if (timer != null) {
            timer.cancel();
        }
        resetTimerIndicator();
        bidButton.setTextColor(ContextCompat.getColor(getContext(), R.color.auction_closed_grey));
        timerIndicator.setBackgroundResource(R.color.auction_closed_grey);
        bidButton.setBackgroundResource(R.drawable.btn_bid_auction_closed);
        bidCount.setVisibility(GONE);
        timerIndicator.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        outbidButton.setVisibility(GONE);
        this.upcomingSlot = upcomingSlot;
        showUpcomingCountdown(this.upcomingSlot.getStopwatch());
        showDiscount(this.upcomingSlot.getDiscount());
        showRetailPrice(this.upcomingSlot.getRetail());
    }

    /**
     * Task that re-applies the slot once the outbid period ends. run executes on the Timer thread,
     * so it posts to the view's UI thread before touching views. Re-applying then finds the expiry
     * in the past and hides the outbid button.
     */
    private class OutbidExpireCallback extends TimerTask {

        private final AuctionSlot slot;
        private final LotDetailSlotView view;

        private OutbidExpireCallback(@NonNull final LotDetailSlotView view,
                                  @NonNull final AuctionSlot slot) {
            this.slot = slot;
            this.view = view;
        }

        private void reapplySlot() {
            view.setAuctionSlot(slot);
        }

        @Override
        public void run() {
            view.post(() -> reapplySlot());
        }
    }

    /**
     * Compares now with the absolute expiry time. Past it, the button is hidden and any pending
     * task is cancelled; otherwise the button fades in and a task is scheduled on the current
     * Timer for that moment.
     */
    private void startOutbidExpiry(@NonNull final BidButtonElement element) {
        long currentTime = DateTimeUtil.now().getTime();

        Date expiryDate = new Date(element.getExpiresInEndMillis());
        long expiryTime = expiryDate.getTime();

        if (currentTime > expiryTime) {
            outbidButton.setVisibility(GONE);
            cancelOutbidExpiry();
        } else {
            outbidButton.setVisibility(VISIBLE);
            outbidButton.startAnimation(outbidAnimation);

            expireCallback = new OutbidExpireCallback(this, auctionSlot);
            timer.schedule(expireCallback, expiryDate);
        }
    }

    /**
     * Cancels the pending task and purges cancelled tasks from the Timer queue.
     */
    private void cancelOutbidExpiry() {
        if (expireCallback != null) {
            expireCallback.cancel();
            timer.purge();
        }
    }

    /**
     * Clears the stored timer state so the next setAuctionSlot recolors the bar, hides the bar and
     * drops its animation; listeners are removed before the cancel.
     */
    private void resetTimerIndicator() {
        lastTimerState = null;
        timerIndicator.setVisibility(View.INVISIBLE);
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    /**
     * Stop time is in seconds and is scaled to milliseconds before comparing with now. For
     * example, stop time 1000 s and now 990000 ms give 10000 ms of countdown. A stop time already
     * passed shows the element text followed by 00:00 without starting a timer.
     */
    private void showUpcomingCountdown(StopwatchElement stopwatchElement) {
        cancelCountdown();
        Long currentTime = DateTimeUtil.nowMillis();
        Long milliseconds = stopwatchElement.getStopTime() * 1000L;
        if(currentTime > milliseconds) {
            bidButton.setText(new SpannableStringBuilder(stopwatchElement.getText()).append(" 00:00"));
        } else {
            startUpcomingCountdown(stopwatchElement, milliseconds - currentTime);
        }
    }

    /**
     * Cancels and drops the countdown. With no countdown running it does nothing, so it can be
     * called before any countdown started.
     */
    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void startUpcomingCountdown(StopwatchElement stopwatchElement, Long milliseconds) {
        countDownTimer = new UpcomingCountDownTimer(stopwatchElement, timerIndicator, bidButton, milliseconds);
        startCountdownTimer();
    }

    private void startCountdownTimer() {
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    /**
     * Ticks once a second until the stop time, writing the remaining time into the button and
     * shrinking the indicator in proportion to the time left out of the starting total.
     */
    private static class UpcomingCountDownTimer extends CountDownTimer {

        private Long tickInterval = TimeUnit.SECONDS.toMillis(1);
        private Locale locale = Locale.getDefault();
        private StopwatchElement stopwatch;
        private View indicator;
        private Button button;
        private Long totalMillis;

        public UpcomingCountDownTimer(StopwatchElement stopwatch, View indicator, Button button, long milliseconds) {
            super(milliseconds, TimeUnit.SECONDS.toMillis(1));
            this.stopwatch = stopwatch;
            this.indicator = indicator;
            this.button = button;
            this.totalMillis = milliseconds;
        }

        @Override
        public void onFinish() {
            this.indicator.setPivotX(0);
            this.indicator.setScaleX(0);
        }

        @Override
        public void onTick(long currentMillis) {
            // Splits the remaining time into hours, minutes and seconds. For example, 3725000 ms
            // gives 1 h with 125000 ms over, then 2 min and 5 s, shown as 01:02:05; under an hour,
            // 65000 ms shows as 01:05.
            long hour = currentMillis / DateUtils.HOUR_IN_MILLIS;
            long remainder = currentMillis - DateUtils.HOUR_IN_MILLIS * hour;
            long minute = remainder / DateUtils.MINUTE_IN_MILLIS;
            long second = (remainder - DateUtils.MINUTE_IN_MILLIS * minute) / DateUtils.SECOND_IN_MILLIS;

            String text;
            if (hour > 0) {
                text = String.format(locale, "%02d:%02d:%02d", hour, minute, second);
            } else {
                text = String.format(locale, "%02d:%02d", minute, second);
            }
            indicator.setPivotX(0);
            // Each tick animates the width to the remaining fraction over one second, so the bar
            // shrinks smoothly between ticks. For example, 30000 of 60000 ms left gives scale 0.5.
            indicator.animate().scaleX((float)currentMillis/totalMillis).setInterpolator(new LinearInterpolator()).setDuration(tickInterval).start();
            this.button.setText(new SpannableStringBuilder(this.stopwatch.getText()).append(" ").append(text));
        }
    }
}
