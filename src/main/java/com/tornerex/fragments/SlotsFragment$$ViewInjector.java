/*
 * Binds the four view fields of SlotsFragment by resource id from a source view, and clears those
 * same fields again. inject must run after the layout is inflated, and reset nulls exactly the
 * fields that inject filled.
 */
package com.tornerex.fragments;

import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

public class SlotsFragment$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, which fails with the quoted field description when
   * the id is not found under source.
   */
  public static void inject(ButterKnife.Finder finder, SlotsFragment target, Object source) {
    target.slotsList = (RecyclerView) finder.findRequiredView(source, 2131755631, "field 'mSlotsList'");
    target.progressBar = (ProgressBar) finder.findRequiredView(source, 2131755345, "field 'mProgressBar'");
    target.registrationLayout = (ViewGroup) finder.findRequiredView(source, 2131755626, "field 'mLayoutRegistration'");
    target.enterPromoCodeLayout = (ViewGroup) finder.findRequiredView(source, 2131755629, "field 'mLayoutEnterPromoCode'");
  }

  public static void reset(SlotsFragment target) {
    target.slotsList = null;
    target.progressBar = null;
    target.registrationLayout = null;
    target.enterPromoCodeLayout = null;
  }
}
