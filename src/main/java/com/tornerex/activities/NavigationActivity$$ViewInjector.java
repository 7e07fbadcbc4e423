/*
 * Wires a NavigationActivity's views for ButterKnife. inject fetches the root layout, then looks
 * up three views by id and, when each is present, forwards its clicks to onNavigationClick. It
 * then fetches the same three ids again as required radio buttons to fill navRadioButtons. reset
 * clears both fields.
 */
package com.tornerex.activities;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.view.View;
import android.widget.RadioButton;

import butterknife.ButterKnife;

public class NavigationActivity$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final NavigationActivity activity, Object source)
    {
        // A required lookup, unlike the optional ones below.
        activity.rootView = (CoordinatorLayout) finder.findRequiredView(source, 2131755250, "field 'mRootView'");
        View view;
        view = finder.findOptionalView(source, 2131755825);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    activity.onNavigationClick(clickedView);
                }
            });
        }
        view = finder.findOptionalView(source, 2131755826);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    activity.onNavigationClick(clickedView);
                }
            });
        }
        view = finder.findOptionalView(source, 2131755827);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    activity.onNavigationClick(clickedView);
                }
            });
        }
        // The array order gives indexes 0, 1 and 2, which the activity's show helpers check by
        // position, so it must stay auctions, catalogs, reminders.
        activity.navRadioButtons = ButterKnife.Finder.arrayOf(new RadioButton[] { (RadioButton) finder.findRequiredView(source, 2131755825, "mRadioBtns"), (RadioButton) finder.findRequiredView(source, 2131755826, "mRadioBtns"), (RadioButton) finder.findRequiredView(source, 2131755827, "mRadioBtns") });
    }

    public static void reset(NavigationActivity activity)
    {
        // Only the two fields are cleared; the click listeners set above stay attached to their
        // views.
        activity.rootView = null;
        activity.navRadioButtons = null;
    }
}
