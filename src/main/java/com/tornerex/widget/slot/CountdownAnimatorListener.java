package com.tornerex.widget.slot;

import android.animation.Animator;
import android.view.View;

/**
 * Ties the countdown bar to the animator: the label and bar are shown on start and cleared on end
 * or cancel.
 */
class CountdownAnimatorListener implements Animator.AnimatorListener {

    final AuctionSlotView view;

    CountdownAnimatorListener(AuctionSlotView view) {
        this.view = view;
    }

    /**
     * <p>Notifies the start of the animation.</p>
     *
     * @param animation The started animation.
     */
    public void onAnimationStart(Animator animation) {
        view.alertLabel.setVisibility(View.VISIBLE);
        view.auctioneerTimerIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * <p>Notifies the end of the animation. This callback is not invoked
     * for animations with repeat count set to INFINITE.</p>
     *
     * @param animation The animation which reached its end.
     */
    public void onAnimationEnd(Animator animation) {
        // Clears the countdown state, so the next bind treats the auction state as new.
        view.clearCountdown();
    }

    /**
     * <p>Notifies the cancellation of the animation. This callback is not invoked
     * for animations with repeat count set to INFINITE.</p>
     *
     * @param animation The animation which was canceled.
     */
    public void onAnimationCancel(Animator animation) {
        view.clearCountdown();
    }

    /**
     * <p>Notifies the repetition of the animation.</p>
     *
     * @param animation The animation which was repeated.
     */
    public void onAnimationRepeat(Animator animation) {
        // NO OP
    }
}
