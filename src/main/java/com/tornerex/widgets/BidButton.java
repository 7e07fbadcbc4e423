/*
 * Button that loads a scale animation from resources when it is constructed. As an animation
 * listener, it uses the animating flag to track whether an animation it listens to is between its
 * start and its end.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.tornerex.R;

public class BidButton extends Button implements Animation.AnimationListener {

    private Animation animation;
    /**
     * Set to true in onAnimationStart and to false in onAnimationEnd; repeats leave it unchanged.
     */
    private boolean animating;

    public BidButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BidButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BidButton(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        animation = AnimationUtils.loadAnimation(context, R.anim.scale_bid_button);
    }

    @Override
    public void onAnimationStart(Animation animationStart) {
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animationEnd) {
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animationRepeat) { }
}
