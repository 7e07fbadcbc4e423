/*
 * Binds OnboardingActivity's view fields and click handlers. inject looks up each required view in
 * the given source by resource id, casts it to the field's type and assigns it. It also wires the
 * back and next buttons to listeners that call back into the activity. reset nulls every field
 * that inject assigned. inject must run after the layout is set, because the views have to exist
 * to be found.
 */
package com.tornerex.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.tornerex.widgets.ExclusionalCirclePageIndicator;
import com.tornerex.widgets.SwipeableViewPager;
import com.tornerex.widgets.tophatterfontviews.TornerexTextButton;

public class OnboardingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OnboardingActivity target, Object source) {
    View view;
    target.viewPager = (SwipeableViewPager) finder.findRequiredView(source, 2131755247, "field 'mViewPager'");
    target.pageIndicator = (ExclusionalCirclePageIndicator) finder.findRequiredView(source, 2131755257, "field 'mPageIndicator'");
    target.indicatorContainer = (LinearLayout) finder.findRequiredView(source, 2131755255, "field 'mIndicatorContainer'");
    // One lookup serves two purposes: the view is stored as backButton and also gets the click
    // listener, so the cast and the listener apply to the same view.
    view = finder.findRequiredView(source, 2131755256, "field 'mBackButton' and method 'onBackClick'");
    target.backButton = (TornerexTextButton) view;
    view.setOnClickListener(new OnboardingActivity$$ViewInjector$1(target));
    view = finder.findRequiredView(source, 2131755258, "field 'mNextButton' and method 'onNextClick'");
    target.nextButton = (TornerexTextButton) view;
    view.setOnClickListener(new OnboardingActivity$$ViewInjector$2(target));
    target.progressBar = (ProgressBar) finder.findRequiredView(source, 2131755237, "field 'mProgressBar'");
  }

  public static void reset(OnboardingActivity target) {
    target.viewPager = null;
    target.pageIndicator = null;
    target.indicatorContainer = null;
    target.backButton = null;
    target.nextButton = null;
    target.progressBar = null;
  }
}
