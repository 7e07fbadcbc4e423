package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The seller's feedback on an order (FeedbackLot, OrderFeedback); none of its fields is read yet.
 */
public class SellerFeedback implements Parcelable {

    protected SellerFeedback(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SellerFeedback> CREATOR = new Creator<SellerFeedback>() {
        @Override
        public SellerFeedback createFromParcel(Parcel in) {
            return new SellerFeedback(in);
        }

        @Override
        public SellerFeedback[] newArray(int size) {
            return new SellerFeedback[size];
        }
    };
}
