/*
 * Picasso transformation that scales each loaded bitmap to the screen width given at construction.
 * Its cache key is the step's string form, so each distinct step keeps its own scaled image in the
 * cache.
 */
package com.tornerex.fragments;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.squareup.picasso.Transformation;
import com.tornerex.utils.ImageUtils;

class OnBoardingStepFragment$ScaleToScreenWidth implements Transformation {
    final OnBoardingStepFragment fragment;
    final Point screenSize;

    OnBoardingStepFragment$ScaleToScreenWidth(OnBoardingStepFragment fragment, Point screenSize) {
        this.fragment = fragment;
        this.screenSize = screenSize;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return ImageUtils.scaleToWidth(source, this.screenSize.x, false);
    }

    @Override
    public String key() {
        return this.fragment.step.toString();
    }
}
