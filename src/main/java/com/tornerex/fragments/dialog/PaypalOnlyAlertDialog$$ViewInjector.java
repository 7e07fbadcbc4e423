/*
 * Binds the two total text views of PaypalOnlyAlertDialog from an inflated view after the base
 * dialog fields, and reset clears them again; the description string passed to findRequiredView
 * names the field in its failure message.
 */
package com.tornerex.fragments.dialog;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.R;

public class PaypalOnlyAlertDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tornerex.fragments.dialog.PaypalOnlyAlertDialog target, Object source) {
    AlertDialogFragment$$ViewInjector.inject(finder, target, source);
    target.totalText = (TextView) finder.findRequiredView(source, R.id.txt_total, "field 'mTxtTotal'");
    target.calcTotalText = (TextView) finder.findRequiredView(source, R.id.txt_calc_total, "field 'mTxtCalcTotal'");
  }

  public static void reset(com.tornerex.fragments.dialog.PaypalOnlyAlertDialog target) {
    AlertDialogFragment$$ViewInjector.reset(target);
    target.totalText = null;
    target.calcTotalText = null;
  }
}
