/*
 * Immutable holder of a confirmation text, a lot id and an amount, all strings, that can be passed
 * as a Parcelable; the fields are set only in the two constructors.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bid the server asks the user to confirm before it is placed (the older screens).
 */
public class BidConfirmation implements Parcelable {
    private final String confirmation;
    private final String lotId;
    private final String amount;

    /**
     * Any argument may be null; nothing is checked here.
     */
    public BidConfirmation(String confirmation, String lotId, String amount) {
        this.confirmation = confirmation;
        this.lotId = lotId;
        this.amount = amount;
    }

    /**
     * Field order must match writeToParcel: confirmation, lotId, amount; a null string is written
     * and read back as null.
     */
    protected BidConfirmation(Parcel in) {
        confirmation = in.readString();
        lotId = in.readString();
        amount = in.readString();
    }

    public String getConfirmation() {
        return confirmation;
    }

    public String getLotId() {
        return lotId;
    }

    public String getAmount() {
        return amount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(confirmation);
        dest.writeString(lotId);
        dest.writeString(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR when unparcelling a BidConfirmation
     * or an array of them.
     */
    public static final Creator<BidConfirmation> CREATOR = new Creator<BidConfirmation>() {
        @Override
        public BidConfirmation createFromParcel(Parcel in) {
            return new BidConfirmation(in);
        }

        @Override
        public BidConfirmation[] newArray(int size) {
            return new BidConfirmation[size];
        }
    };
}
