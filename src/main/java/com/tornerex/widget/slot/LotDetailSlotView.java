/*
 * Shows a lot's bid area from a Slot: retail price, discount, bid count, and a bid button whose
 * text, colours, background level and enabled state follow the bid-button element's state. setSlot
 * is the single render path. It calls itself again when a pending transition has already expired,
 * and TransitionCallback calls it too: a java.util.Timer fires the callback at the transition time
 * on its own thread, and the callback posts the re-render back to the view. A timer strip shrinks
 * to nothing over the time left until the bid-button deadline, in a colour picked by the element's
 * timer state. timerState and timerAnimator carry that strip between calls, so repeated renders of
 * one state don't restart it.
 */
package com.tornerex.widget.slot;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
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

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.model.slot.Element;
import com.tornerex.model.slot.Slot;
import com.tornerex.model.slot.State;
import com.tornerex.utils.DateUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LotDetailSlotView extends LinearLayout {

    public static final String className = LotDetailSlotView.class.getName();

    Button bidButton;
    TextView bidCountLabel;
    TextView percentageOffLabel;
    TextView retailPriceLabel;

    View timerIndicator;

    /**
     * Timer state last drawn on the strip. It is null after resetTimerIndicator, which makes the
     * next render treat any state as new.
     */
    private String timerState;
    private AnimatorSet timerAnimator;

    /**
     * Replaced on every setSlot; cancelling the old one discards any transition callback scheduled
     * by the previous render.
     */
    private Timer countdownTimer;
    private Animation pulseAnimation;
    private Slot slot;
    ProgressBar bidButtonProgress;

    public LotDetailSlotView(Context context) {
        super(context);
        init(context);
    }

    public LotDetailSlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LotDetailSlotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // Loaded once per view and reused for every pulse.
        pulseAnimation = AnimationUtils.loadAnimation(context, R.anim.pulseexpand);
        // Passing true attaches the inflated layout as children of this LinearLayout, so the
        // vertical orientation set above applies to it.
        LayoutInflater.from(context).inflate(R.layout.layout_wrap_slot_lotdetail, this, true);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.a(this);
        // ORing in the flag adds strike-through while keeping the label's other paint flags.
        retailPriceLabel.setPaintFlags(retailPriceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bidButton.clearAnimation();
        // Cancelling the Timer discards any scheduled TransitionCallback, so none is left queued
        // after the view leaves the window.
        if (countdownTimer != null) countdownTimer.cancel();
    }

    public void setSlot(Slot slot) {
        this.slot = slot;
        if (countdownTimer != null) countdownTimer.cancel();
        // The Timer's thread is named after the slot id.
        countdownTimer = new Timer(slot.getSlotId());
        Resources resources = getResources();
        Element retail = slot.getElement("retail");
        Element bidCount = slot.getElement("bid-count");
        Element discount = slot.getElement("discount");
        // This Element local shadows the bidButton view field; from here on the Button is reached
        // through this.bidButton.
        Element bidButton = slot.getElement("bid-button");
        // INVISIBLE rather than GONE keeps the label's space in the layout when there is no retail
        // text; the discount label below follows the same rule.
        if( retail != null && !TextUtils.isEmpty(retail.getDisplayText(getContext())) ){
            retailPriceLabel.setVisibility(VISIBLE);
            retailPriceLabel.setText(retail.getDisplayText(getContext()));
        }else{
            retailPriceLabel.setVisibility(INVISIBLE);
        }

        if( discount != null && !TextUtils.isEmpty((discount.getDisplayText(getContext()))) ){
            percentageOffLabel.setVisibility(VISIBLE);
            percentageOffLabel.setText(discount.getDisplayText(getContext()));
        }else{
            percentageOffLabel.setVisibility(INVISIBLE);
        }
        // Without a bid-count element the label keeps whatever text it had before.
        if( bidCount != null ){
            bidCountLabel.setText(bidCount.getDisplayText(getContext()));
        }
        if (bidButton != null) {
            if (bidButton.getTransition() != null) {
                Date now = DateUtil.now();
                Date deadline = new Date(bidButton.getTransition().getWaitUntilMillis());
                // Already expired: the transition becomes the bid button, with its type forced to
                // BidButton and the current deadline carried over, and it replaces the old element
                // in the slot. If that element also has an expired transition, the nested call
                // repeats this step.
                if (now.after(deadline)) {
                    bidButton.getTransition().setType(Element.Type.BidButton);
                    bidButton.getTransition().setDeadlineMillis(bidButton.getDeadlineMillis());
                    slot.putElement("bid-button", bidButton.getTransition());
                    setSlot(slot); // Re-render with the transitioned bid button.
                    return;
                } else {
                    // Not yet due: the callback fires at the wait-until time on the Timer's
                    // thread.
                    TransitionCallback callback = new TransitionCallback(slot);
                    countdownTimer.schedule(callback, deadline);
                }
            }

            // Enlarge the first line of the bid button text and shrink the rest.
            String raw = bidButton.getDisplayText(getContext());
            SpannableStringBuilder appended = new SpannableStringBuilder(raw);
            // Example: for "BID\n12 left" the newline is at index 3, so characters 0 to 2 get
            // 1.25x and everything from index 3 on, newline included, gets 0.75x. Text with no
            // newline is drawn at 1.15x throughout.
            int i = raw.indexOf("\n");
            if (i != -1) {
                appended.setSpan(new RelativeSizeSpan(1.25f), 0, i, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                appended.setSpan(new RelativeSizeSpan(0.75f), i, raw.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                appended.setSpan(new RelativeSizeSpan(1.15f), 0, raw.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // Disabled and Won dim the whole text and, when there is a second line, tint that part
            // with the shadow colour.
            if(bidButton.getState() == State.Disabled || bidButton.getState() == State.Won){
                this.bidButton.setTextColor(getResources().getColor(R.color.disabled_btn_font));
                if (i != -1) {
                    appended.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.disabled_btn_shadow)), i, raw.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }else{
                this.bidButton.setTextColor(getResources().getColor(R.color.white));
            }
            this.bidButton.setText(appended);
            int level;
            boolean enabled;
            // Each state picks the background level and the enabled flag. Only Waiting shows the
            // progress bar, and it also clears the label. Bidding and the default case leave the
            // progress bar's visibility as it was, and Bidding forces white text over any colour
            // set above.
            switch (bidButton.getState()) {
                case Enabled:
                    bidButtonProgress.setVisibility(View.GONE);
                    level = resources.getInteger(R.integer.btn_bid_enabled);
                    enabled = true;
                    break;
                case Disabled:
                    bidButtonProgress.setVisibility(View.GONE);
                    level = resources.getInteger(R.integer.btn_bid_disabled);
                    enabled = false;
                    break;
                case Winning:
                    bidButtonProgress.setVisibility(View.GONE);
                    level = resources.getInteger(R.integer.btn_bid_winning);
                    enabled = false;
                    break;
                case Outbid:
                    bidButtonProgress.setVisibility(View.GONE);
                    level = resources.getInteger(R.integer.btn_bid_outbid);
                    enabled = false;
                    break;
                case Bidding:
                    level = resources.getInteger(R.integer.btn_bid_disabled);
                    this.bidButton.setTextColor(getResources().getColor(R.color.white));
                    enabled = true;
                    break;
                case Won:
                    bidButtonProgress.setVisibility(View.GONE);
                    level = resources.getInteger(R.integer.btn_bid_won);
                    enabled = false;
                    break;
                case Waiting:
                    level = resources.getInteger(R.integer.btn_bid_waiting);
                    this.bidButton.setText("");
                    bidButtonProgress.setVisibility(View.VISIBLE);
                    enabled = false;
                    break;
                case Confirm:
                    bidButtonProgress.setVisibility(View.GONE);
                    level = resources.getInteger(R.integer.btn_bid_confirm);
                    enabled = true;
                    break;
                default:
                    level = resources.getInteger(R.integer.btn_bid_unknown);
                    enabled = false;
                    break;
            }
            // The chosen level is passed to the background drawable, which decides how it looks at
            // that level.
            this.bidButton.getBackground().setLevel(level);
            this.bidButton.setEnabled(enabled);

            // The pulse resets the strip, so the timer state below counts as new and its animation
            // restarts. Clearing the flag on the element keeps a later render of the same slot
            // from pulsing again.
            if (bidButton.isPulse()) {
                resetTimerIndicator();
                bidButton.setPulse(false);
                this.bidButton.startAnimation(pulseAnimation);
            }

            String timerState = bidButton.getTimer();

            // With no timer state, the strip is hidden and the last state is forgotten.
            if (timerState == null) {
                resetTimerIndicator();
            } else {
                // A changed state restarts the strip at full width, anchored on its left edge, in
                // that state's colour. An unknown state hides the strip and ends the render.
                if (this.timerState == null || !this.timerState.equals(timerState)) {
                    this.timerState = timerState;

                    timerIndicator.setScaleX(1);
                    timerIndicator.setPivotX(0);

                    switch (timerState) {
                        case "open":
                        case "reset":
                            timerIndicator.setBackgroundColor(resources.getColor(R.color.show_green));
                            break;
                        case "active":
                            timerIndicator.setBackgroundColor(resources.getColor(R.color.show_blue));
                            break;
                        case "going_once":
                            timerIndicator.setBackgroundColor(resources.getColor(R.color.show_orange));
                            break;
                        case "going_twice":
                        case "going_final":
                            timerIndicator.setBackgroundColor(resources.getColor(R.color.show_red));
                            break;
                        default:
                            resetTimerIndicator();
                            return;
                    }
                } else if (timerAnimator != null && timerAnimator.isRunning()) {
                    return;
                }

                // Reached on a new state, or when the same state's animation has stopped.
                // The old animator's listeners are removed before cancelling, so timerState is kept
                // while the new animator is built.
                if (timerAnimator != null) {
                    timerAnimator.removeAllListeners();
                    timerAnimator.cancel();
                }

                // Milliseconds from now until the bid button's deadline. Zero or less hides the
                // strip instead of animating it.
                long remaining = DateUtil.millisUntil(new Date(bidButton.getDeadlineMillis()));

                if (remaining > 0) {
                    // scaleX runs linearly from its current value to 0 over the time left, with
                    // the pivot held at 0 so the strip shortens toward its left edge. Starting at
                    // full width with 8000 ms left, it is at half width after 4000 ms.
                    timerAnimator = new AnimatorSet();
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(timerIndicator, "scaleX", 0);
                    ObjectAnimator pivotX = ObjectAnimator.ofFloat(timerIndicator, "pivotX", 0);
                    timerAnimator.setDuration(remaining);
                    timerAnimator.setInterpolator(new LinearInterpolator());
                    timerAnimator.playTogether(scaleX, pivotX);
                    timerAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The strip only becomes visible once the animation actually starts.
                            timerIndicator.setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Both end and cancel hide the strip and clear timerState, so the next
                            // render starts it afresh.
                            resetTimerIndicator();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            resetTimerIndicator();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    timerAnimator.start();
                } else {
                    resetTimerIndicator();
                }
            }
        }
    }

    /**
     * Leaves timerState null and no animator, so the next render with any timer state builds a new
     * one. Listeners are removed before cancel so that onAnimationCancel does not call back into
     * this method.
     */
    final void resetTimerIndicator() {
        timerState = null;
        timerIndicator.setVisibility(INVISIBLE);
        if (timerAnimator != null) {
            timerAnimator.removeAllListeners();
            timerAnimator.cancel();
            timerAnimator = null;
        }
    }

    /**
     * Runs on the Timer's background thread. It swaps the transition into the slot there, then
     * uses post so that setSlot runs on the view's thread.
     */
    class TransitionCallback extends TimerTask {

        final Slot slot;

        public TransitionCallback(Slot slot) {
            this.slot = slot;
        }

        @Override
        public void run() {
            // Read when the callback fires, not when it was scheduled, so the element transitioned
            // is whichever one the slot holds by then; with no transition left, nothing happens.
            Element bidButton = slot.getElement("bid-button");
            Element transition = bidButton.getTransition();
            if (transition != null) {
                // Carry the current deadline over to the transitioned element.
                transition.setType(Element.Type.BidButton);
                transition.setDeadlineMillis(bidButton.getDeadlineMillis());
                slot.putElement("bid-button", transition);
                post(new Runnable() {
                    @Override
                    public void run() {
                        setSlot(slot);
                    }
                });
            }
        }
    }
}
