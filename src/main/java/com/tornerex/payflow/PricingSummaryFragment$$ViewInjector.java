/*
 * Sets the fragment's pricingBreakdown field from the finder's result. reset nulls it again, so
 * the field is only valid between inject and reset.
 */
package com.tornerex.payflow;

import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.tornerex.R;

public class PricingSummaryFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final PricingSummaryFragment target, Object source) {
    target.pricingBreakdown = (LinearLayout) finder.a(source, R.id.summary_pricing_breakdown, "field 'mPricingBreakdown'");
  }

  public static void reset(PricingSummaryFragment target) {
    target.pricingBreakdown = null;
  }
}
