/*
 * Shows a payment summary as a vertical list of title and value rows. The summary is read from the
 * arguments in onActivityCreated and drawn in onResume into pricingBreakdown. renderLineItems
 * empties that layout first, so drawing again never duplicates rows. setPaymentSummary swaps the
 * summary, stores it in the arguments, and redraws at once only while the fragment is added and
 * resumed; otherwise the next onResume draws it. The inflater kept from createView inflates the
 * rows and is dropped with the view.
 */
package com.tornerex.payflow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.fragments.BaseFragment;
import com.tornerex.payflow.model.LineItem;
import com.tornerex.payflow.model.PaymentSummary;

public class PricingSummaryFragment extends BaseFragment {

    public static final String TAG = PricingSummaryFragment.class.getName();

    private static final String PAYMENT_SUMMARY_ARG = TAG + ".arg.payment_summary";

    LinearLayout pricingBreakdown;
    /**
     * Kept from createView for inflating rows. It is null after onDestroyView, so rendering must
     * happen only while the view exists.
     */
    private LayoutInflater inflater;

    private PaymentSummary summary;

    public static PricingSummaryFragment newInstance(PaymentSummary paymentSummary) {
        PricingSummaryFragment fragment = new PricingSummaryFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(PAYMENT_SUMMARY_ARG, paymentSummary);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override public View createView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        this.inflater = inflater;

        return inflater.inflate(2130903202, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.a(this, view);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // Replaces any summary set earlier with the argument value; setPaymentSummary keeps the
        // argument in step, so both end up the same.
        summary = args.getParcelable(PAYMENT_SUMMARY_ARG);
    }

    @Override public void onResume() {
        super.onResume();

        renderLineItems();
    }

    @Override public void onDestroyView() {
        inflater = null;
        super.onDestroyView();
    }

    private void renderLineItems() {
        // With a null summary or null pricing nothing is drawn, and rows from an earlier render
        // stay on screen.
        if (summary != null && summary.getPricing() != null) {
            pricingBreakdown.removeAllViews();

            for (LineItem item : summary.getPricing()) {
                // A divider line goes above the total row.
                if ("total".equalsIgnoreCase(item.getType())) {
                    // The type match ignores case, so "TOTAL" or "Total" also gets a divider; each
                    // total item gets its own divider.
                    View divider = new View(getActivity());
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    getResources().getDimensionPixelSize(2131427490));
                    layoutParams.topMargin =
                            getResources().getDimensionPixelSize(2131427418);
                    layoutParams.bottomMargin =
                            getResources().getDimensionPixelSize(2131427418);
                    layoutParams.leftMargin =
                            getResources().getDimensionPixelSize(2131427415);
                    layoutParams.rightMargin =
                            getResources().getDimensionPixelSize(2131427472);
                    divider.setBackgroundColor(getResources().getColor(2131623987));

                    pricingBreakdown.addView(divider, layoutParams);
                }

                // The parent is passed for layout params but not attached, so the addView below is
                // the only place the row is added.
                View layout = inflater.inflate(2130903352, pricingBreakdown, false);
                TextView title = (TextView) layout.findViewById(R.id.item_title);
                TextView value = (TextView) layout.findViewById(R.id.item_value);

                title.setText(item.getTitle().trim());
                value.setText(item.getValue().trim());

                pricingBreakdown.addView(layout);
            }
        }
    }

    public void setPaymentSummary(PaymentSummary paymentSummary) {
        this.summary = paymentSummary;
        // Storing the summary in the arguments lets a later onActivityCreated read the new summary
        // instead of the old one.
        getArguments().putParcelable(PAYMENT_SUMMARY_ARG, summary);

        // Outside this state, onResume draws later; before the view exists, pricingBreakdown and
        // inflater may still be null.
        if (isAdded() && isResumed()) {
            renderLineItems();
        }
    }
}
