/*
 * Holds one product variation's numeric id and name, filled by Gson and copied through Parcels as
 * id first, then name.
 */
package com.tornerex.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Variation implements Parcelable {

    public static final Creator<Variation> CREATOR = new Creator<Variation>() {
        @Override
        public Variation createFromParcel(Parcel in) {
            return new Variation(in);
        }

        @Override
        public Variation[] newArray(int size) {
            return new Variation[size];
        }
    };

    /**
     * This is a primitive long, so a missing "id" key leaves 0 rather than null. The JSON keys are
     * the plain "id" and "name", not the prefixed field names.
     */
    @SerializedName("id")
    private long variationId;

    @SerializedName("name")
    private String variationName;

    public Variation() {
    }

    public long getVariationId() {
        return variationId;
    }

    public String getVariationName() {
        return variationName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel is read by position, so this long-then-string order must match the constructor's
     * readLong then readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(variationId);
        dest.writeString(variationName);
    }

    protected Variation(Parcel in) {
        variationId = in.readLong();
        variationName = in.readString();
    }
}
