/*
 * Shows a payment summary's line items as description and value rows in a vertical container, with
 * a separator drawn before any item whose type is "total". The summary goes into the fragment
 * arguments in newInstance, is read back in onActivityCreated, and the rows are rebuilt on every
 * onResume. setPaymentSummary swaps the summary, writes it back into the arguments, and redraws at
 * once only while the fragment is resumed. The inflater kept from createContentView is reused to
 * inflate rows and is dropped in onDestroyView.
 */
package com.tornerex.features.payflow;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.base.BaseFragment;
import com.tornerex.features.payflow.model.LineItem;
import com.tornerex.features.payflow.model.PaymentSummary;

public class PricingSummaryFragment extends BaseFragment {

    public static final String className = PricingSummaryFragment.class.getName();
    /**
     * The key is prefixed with the class name, so it cannot clash with argument keys from other
     * classes.
     */
    private static final String paymentSummaryArgKey = className + ".arg.payment_summary";

    private LinearLayout pricingBreakdown;

    private PaymentSummary paymentSummary;

    /**
     * Held from createContentView because populateLineItems inflates rows with it, so rows can
     * only be built between createContentView and onDestroyView.
     */
    private LayoutInflater inflater;

    public static PricingSummaryFragment newInstance(@NonNull PaymentSummary paymentSummary) {
        PricingSummaryFragment pricingSummaryFragment = new PricingSummaryFragment();
        Bundle args = new Bundle();
        args.putParcelable(paymentSummaryArgKey, paymentSummary);
        pricingSummaryFragment.setArguments(args);
        return pricingSummaryFragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_pricing_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pricingBreakdown = (LinearLayout) view.findViewById(R.id.pricing_breakdown);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read from the arguments rather than kept from newInstance, so after recreation this is
        // the latest summary that setPaymentSummary stored.
        paymentSummary = getArguments().getParcelable(paymentSummaryArgKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so a summary set while the fragment was paused shows up here.
        populateLineItems();
    }

    @Override
    public void onDestroyView() {
        inflater = null;
        super.onDestroyView();
    }

    /**
     * Clears the container before adding rows, so repeated calls never duplicate them. Example:
     * items [subtotal, fee, total] give four children: two rows, a separator, then the total row.
     */
    private void populateLineItems() {
        if (paymentSummary == null || paymentSummary.getLineItems() == null) {
            return;
        }
        pricingBreakdown.removeAllViews();
        for (LineItem lineItem : paymentSummary.getLineItems()) {
            // The total line is preceded by a separator
            if ("total".equalsIgnoreCase(lineItem.getType())) {
                View separator = new View(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.separator_height));
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.global_padding_medium2);
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.global_padding_medium2);
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.separator_margin);
                layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.global_padding_larger);
                separator.setBackgroundColor(getResources().getColor(R.color.text_gray_medium));
                pricingBreakdown.addView(separator, layoutParams);
            }
            // Inflated with the container as parent for its layout params, but not attached,
            // because addView below attaches it.
            View pricingLineItem = inflater.inflate(R.layout.pricing_line_item, pricingBreakdown, false);
            TextView lineDescriptionView = (TextView) pricingLineItem.findViewById(R.id.line_item_description);
            TextView lineValueView = (TextView) pricingLineItem.findViewById(R.id.line_item_value);
            // Trimmed so leading or trailing whitespace in the summary text does not shift the
            // alignment of the row.
            lineDescriptionView.setText(lineItem.getDescription().trim());
            lineValueView.setText(lineItem.getValue().trim());
            pricingBreakdown.addView(pricingLineItem);
        }
    }

    public void setPaymentSummary(@NonNull PaymentSummary paymentSummary) {
        this.paymentSummary = paymentSummary;
        // Stored back into the arguments so the new summary survives fragment recreation instead
        // of the one given to newInstance.
        getArguments().putParcelable(paymentSummaryArgKey, this.paymentSummary);
        // Update views if the fragment is already resumed, otherwise wait until onResume is called
        if (isAdded() && isResumed()) {
            populateLineItems();
        }
    }
}
