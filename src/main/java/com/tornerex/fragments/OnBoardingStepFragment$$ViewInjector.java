/*
 * Uses ButterKnife's Finder to look up the step fragment's background image, title and message
 * views by resource id and store them in its package-private fields; each lookup is optional, so
 * an absent view leaves its field null. reset clears all three.
 */
package com.tornerex.fragments;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.tornerex.widgets.tophatterfontviews.TornerexTextView;

public class OnBoardingStepFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, OnBoardingStepFragment target, Object source) {
        target.backgroundImage = (ImageView)finder.findOptionalView(source, 2131755516);
        target.titleText = (TornerexTextView)finder.findOptionalView(source, 2131755164);
        target.messageText = (TornerexTextView)finder.findOptionalView(source, 2131755240);
    }

    public static void reset(OnBoardingStepFragment target) {
        target.backgroundImage = null;
        target.titleText = null;
        target.messageText = null;
    }
}
