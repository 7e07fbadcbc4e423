/*
 * Shows a pinned auction lot's image with a state badge, a reminder heart and a progress indicator
 * that runs down over the bid timer. bind loads the image, sets the badge through updateState,
 * then drives the indicator through updateTimer. That order matters because a pulse in updateState
 * stops the timer and clears lastTimer, so updateTimer then recolors and restarts it. Detaching
 * cancels the indicator animation, attaching again rebuilds it from the stored slot, and reset
 * clears per-slot state before the view shows another slot.
 */
package com.tornerex.features.slots.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import androidx.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.tornerex.R;
import com.tornerex.databinding.ViewPinAuctionBinding;
import com.tornerex.models.slots.AuctionSlot;
import com.tornerex.models.slots.FilteredLot;
import com.tornerex.models.slots.element.BidButtonElement;
import com.tornerex.models.slots.element.ImageElement;
import com.tornerex.utils.DateTimeUtil;

import java.util.Map;

public class PinAuctionSlotView extends FrameLayout {

    public static final String TAG = PinAuctionSlotView.class.getCanonicalName();

    /**
     * Timer state last applied; null makes updateTimer recolor the indicator.
     */
    private String lastTimer;
    private String imageSource;
    private AuctionSlot auctionSlot;
    private Animation fadeInAnimation;
    private ViewPinAuctionBinding binding;
    private AnimatorSet progressAnimator;
    /**
     * Once the reminder badge has been shown this stays true until reset, so the badge persists
     * after the outbid expiry drops to zero.
     */
    private boolean reminderActive;

    public PinAuctionSlotView(Context context) {
        super(context);
        init(context);
    }

    public PinAuctionSlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PinAuctionSlotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        binding = DataBindingUtil.inflate(inflater, R.layout.view_pin_auction, this, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (auctionSlot != null) {
            updateTimer(auctionSlot.getBidButton());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        binding.lotImage.clearAnimation();
        stopTimer();
    }

    public AuctionSlot getSlot() {
        return auctionSlot;
    }

    /**
     * The heart shows only when the reminders map holds this lot id and that entry is a reminder;
     * a null map hides it.
     */
    public void bind(@NonNull AuctionSlot auctionSlot, Map<Long,FilteredLot> liveReminders) {
        this.auctionSlot = auctionSlot;
        loadImage(this.auctionSlot.getLotImage());
        BidButtonElement element = this.auctionSlot.getBidButton();
        updateState(element);
        updateTimer(element);

        boolean isReminder = liveReminders != null && liveReminders.containsKey(auctionSlot.getLotId()) && liveReminders.get(auctionSlot.getLotId()).isReminder();
        binding.heartImage.setVisibility(isReminder? View.VISIBLE:View.GONE);
    }

    /**
     * The same state with a running animation leaves it alone, and a known new state sets the
     * color. An unknown state or a null timer stops the animation.
     */
    private void updateTimer(BidButtonElement element) {
        String timer = element.getTimer();
        if (timer == null) {
            stopTimer();
            return;
        } else if (lastTimer != null && lastTimer.equals(timer)) {
            // do nothing, we already have the same configuration
            if (progressAnimator != null && progressAnimator.isRunning()) {
                // do nothing, animation is already running
                return;
            }
        } else  {
            lastTimer = timer;
            switch (timer) {
                case "reset":
                case "open":
                    binding.timerIndicator.setForegroundProgressColor(ContextCompat.getColor(getContext(), R.color.timer_indicator_open));
                    break;
                case "active":
                case "closed":
                    binding.timerIndicator.setForegroundProgressColor(ContextCompat.getColor(getContext(), R.color.timer_indicator_active));
                    break;
                case "going_once":
                    binding.timerIndicator.setForegroundProgressColor(ContextCompat.getColor(getContext(), R.color.timer_indicator_going_once));
                    break;
                case "going_twice":
                    binding.timerIndicator.setForegroundProgressColor(ContextCompat.getColor(getContext(), R.color.timer_indicator_going_twice));
                    break;
                default:
                    stopTimer();
                    return;
            }
        }
        // resetTimer(false) cancels the old animation but keeps lastTimer, so the state comparison
        // still works on the next call.
        if (progressAnimator != null){
            resetTimer(false);
        }
        long endTime = element.getTimerEndMillis();
        long timeToEnd = DateTimeUtil.millisUntil(endTime);

        if(timeToEnd > 0){
            long startTime = element.getTimerStartMillis();
            Long duration = endTime - startTime;
            // Fraction of the timer window left, scaled to 0 to 100. For example, start 0, end
            // 20000 and now 5000 give 1 - 5000/20000 = 0.75. The indicator then moves to 75 over
            // 250 ms and to 0 over timeToEnd minus 250 ms, floored at 0.
            float elapsedTime = Long.valueOf(System.currentTimeMillis() - startTime);
            float percentageRemaining = 1 - (elapsedTime / duration);

            progressAnimator = new AnimatorSet();

            ObjectAnimator firstAnimator = ObjectAnimator.ofFloat(binding.timerIndicator, "progress", percentageRemaining * 100);
            firstAnimator.setInterpolator(new AccelerateInterpolator());
            firstAnimator.setDuration(250L);

            ObjectAnimator secondAnimator = ObjectAnimator.ofFloat(binding.timerIndicator, "progress", 0);
            secondAnimator.setInterpolator(new LinearInterpolator());
            secondAnimator.setDuration(Math.max(0, timeToEnd - 250L));

            progressAnimator.playSequentially(firstAnimator, secondAnimator);
            progressAnimator.start();
        }else{
            stopTimer();
        }
    }

    /**
     * Winning shows the title on a winning-colored badge, and disabled shows a grey badge only
     * when the timer is closed. Other states show the reminder badge if the outbid expiry is
     * positive or a reminder was shown before; otherwise the badge is hidden.
     */
    private void updateState(BidButtonElement element) {
        switch (element.getState()) {
            case "winning":
                binding.stateIndicator.setVisibility(View.VISIBLE);
                binding.stateIndicator.setText(element.getTitle());
                binding.stateIndicator.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.pin_state_winning), PorterDuff.Mode.SRC_IN);
                break;
            case "disabled":
                if("closed".equalsIgnoreCase(element.getTimer())){
                    binding.stateIndicator.setVisibility(View.VISIBLE);
                    binding.stateIndicator.setText(element.getTitle());
                    binding.stateIndicator.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.auction_closed_grey), PorterDuff.Mode.SRC_IN);
                }
                break;
            default:
                if (element.getExpiresInSeconds() > 0 || reminderActive) {
                    showReminder();
                } else {
                    reminderActive = false;
                    binding.stateIndicator.setVisibility(View.GONE);
                }
        }

        // A pulse stops the indicator and clears the flag so later binds do not repeat the fade on
        // the image.
        if (element.getPulse()) {
            stopTimer();
            element.setPulse(false);
            startFadeAnimation();
        }
    }

    /**
     * Clearing imageSource makes the next loadImage set the image even when the source is
     * unchanged.
     */
    public void reset() {
        reminderActive = false;
        imageSource = null;
        binding.stateIndicator.setVisibility(GONE);
    }

    private void startFadeAnimation() {
        binding.lotImage.startAnimation(fadeInAnimation);
    }

    private void showReminder() {
        reminderActive = true;
        binding.stateIndicator.setText(R.string.reminder_set_badge);
        binding.stateIndicator.setVisibility(VISIBLE);
        binding.stateIndicator.getBackground().setColorFilter(
            ContextCompat.getColor(getContext(), R.color.pin_state_reminder), PorterDuff.Mode.SRC_IN);
    }

    private void loadImage(@NonNull final ImageElement element) {
        String source = element.getSource();
        // The image is set only when the source differs, ignoring case, so rebinding the same slot
        // does not reload it.
        if (imageSource == null || !imageSource.equalsIgnoreCase(source)) {
            imageSource = source;
            binding.lotImage.setImageUrl(imageSource, R.drawable.lot_placeholder);
        }
    }

    private void stopTimer() {
        resetTimer(true);
    }

    /**
     * Passing true also forgets lastTimer, so the next updateTimer treats any state as new; false
     * keeps it for the comparison.
     */
    private void resetTimer(boolean shouldResetLastTimer) {
        if(shouldResetLastTimer) {
            lastTimer = null;
        }
        if (progressAnimator != null) {
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }
}
