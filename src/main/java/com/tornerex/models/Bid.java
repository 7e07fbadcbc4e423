/*
 * Holds a bid's id, lot id and amount text as parsed by Gson, and can be passed between components
 * as a Parcelable.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A bid the server took (the answer to a posted bid, and PubNub's "bids" messages).
 */
public class Bid implements Parcelable {
    @SerializedName("id") private String id;
    @SerializedName("lot_id") private String lotId;
    @SerializedName("amount_with_symbol") private String amountWithSymbol;

    /**
     * Reads the three strings in the order writeToParcel writes them; changing one order without
     * the other shifts every later field.
     */
    protected Bid(Parcel in) {
        id = in.readString();
        lotId = in.readString();
        amountWithSymbol = in.readString();
    }

    public String getLotId() {
        return lotId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(lotId);
        dest.writeString(amountWithSymbol);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild Bids and arrays of them
     * from a parcel.
     */
    public static final Creator<Bid> CREATOR = new Creator<Bid>() {
        @Override
        public Bid createFromParcel(Parcel in) {
            return new Bid(in);
        }

        @Override
        public Bid[] newArray(int size) {
            return new Bid[size];
        }
    };
}
