/*
 * Lists known status texts, each paired with a color resource id for its text. parseFrom matches
 * incoming text exactly and case-sensitively against each value in declaration order, and falls
 * back to UNKNOWN after logging the unmatched text to analytics and the debug log.
 */
package com.tornerex.models;

import com.tornerex.R;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.Logger;

public enum Status {

    UNPAID("unpaid", R.color.red),
    PAYMENT_FAILED("payment failed", R.color.red),
    PENDING_VERIFICATION("pending verification", R.color.red),
    LATE("late", R.color.green),
    PAID("paid", R.color.green),
    SHIPPED("shipped", R.color.green),
    DUE_TODAY("due today", R.color.green),
    MARKED_AS_PAID("marked as paid", R.color.green),
    UNSOLD("unsold", R.color.text_black),
    VOIDED("voided", R.color.text_black),
    ECHECK("echeck", R.color.text_black),
    REFUNDED("refunded", R.color.text_black),
    /**
     * The text is canceled with one l, so cancelled does not parse to this constant.
     */
    CANCELLED("canceled", R.color.text_black),
    REQUESTED("requested", R.color.text_black),
    SCHEDULED("scheduled", R.color.text_black),
    IN_TRANSIT("in transit", R.color.blue),
    UNSCHEDULED("unscheduled", R.color.text_black),
    UNKNOWN("", R.color.text_black);

    private int mColorResId;
    private String mValue;

    Status(String value, int colorResId) {
        mColorResId = colorResId;
        mValue = value;
    }

    /**
     * The method helps to get the color resource id to display text depending on status value
     */
    public int getColorResId() {
        return mColorResId;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        // Returns the text, not the constant name, so PAID prints as paid.
        return mValue;
    }

    public static final Status parseFrom(String value) {
        for (Status status : values()) {
            // Comparing from the stored value means a null argument matches nothing and yields
            // UNKNOWN; Paid with a capital P also yields UNKNOWN.
            if (status.getValue().equals(value)) {
                return status;
            }
        }

        AnalyticsUtil.log(".model.Status: Unknown status" + " " + value);
        Logger.d("Unknown status " + value);
        return UNKNOWN;
    }
}
