/*
 * Sets the target activity's progress bar and main frame fields from what the finder returns for
 * two layout ids, cast to their view types, and reset sets both fields back to null.
 */
package com.tornerex.payflow;

import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.tornerex.R;

public class PaymentFlowActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.tornerex.payflow.PaymentFlowActivity target, Object source) {
        target.progressBar = (ProgressBar) finder.a(source, R.id.ac_progress_bar, "field 'mProgressBar'");
        target.mainFrame = (FrameLayout) finder.a(source, R.id.ac_main_frame, "field 'mMainFrame'");
    }

    public static void reset(com.tornerex.payflow.PaymentFlowActivity target) {
        target.progressBar = null;
        target.mainFrame = null;
    }
}
