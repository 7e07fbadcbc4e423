/*
 * Holds one upsell offer's numeric id and description, filled by Gson and copied through Parcels
 * as id first, then description.
 */
package com.tornerex.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Upsell implements Parcelable {

    public static final Creator<Upsell> CREATOR = new Creator<Upsell>() {
        @Override
        public Upsell createFromParcel(Parcel in) {
            return new Upsell(in);
        }

        @Override
        public Upsell[] newArray(int size) {
            return new Upsell[size];
        }
    };

    /**
     * This is a primitive long, so a missing "id" key leaves 0 rather than null. The JSON keys are
     * "id" and "description" even though the getters carry an upsell prefix.
     */
    @SerializedName("id")
    private long upsellId;

    @SerializedName("description")
    private String upsellDescription;

    public Upsell() {
    }

    public long getUpsellId() {
        return upsellId;
    }

    public String getUpsellDescription() {
        return upsellDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes go in as writeLong then writeString, and the constructor must read them back as
     * readLong then readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(upsellId);
        dest.writeString(upsellDescription);
    }

    protected Upsell(Parcel in) {
        upsellId = in.readLong();
        upsellDescription = in.readString();
    }
}
