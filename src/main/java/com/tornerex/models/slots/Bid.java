/*
 * Holds the server's id, the lot id and the formatted amount of an accepted bid, read by Gson from
 * JSON and carried through a Parcel field by field.
 */
package com.tornerex.models.slots;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A bid the server took, as it answers a posted bid.
 */
public class Bid implements Parcelable {
    @SerializedName("id") private long id;
    @SerializedName("lot_id") private long lotId;
    @SerializedName("amount_with_symbol") private String amountWithSymbol;

    protected Bid(Parcel in) {
        // Reads id, lotId, then amountWithSymbol, the order writeToParcel writes them; a change to
        // one needs the same change in the other.
        id = in.readLong();
        lotId = in.readLong();
        amountWithSymbol = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(lotId);
        dest.writeString(amountWithSymbol);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
