/*
 * Holds a list of Lot objects, read from the JSON key "related", together with an experiment id
 * string, and copies both through an Android Parcel with the list first.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RelatedProducts implements Parcelable {

    @SerializedName(value = "related")
    private List<Lot> results;
    @SerializedName(value = "experiment_id")
    private String experimentId;

    /**
     * Leaves both fields null until Gson fills them; there are no setters.
     */
    public RelatedProducts() {

    }

    protected RelatedProducts(final Parcel in) {
        // createTypedArrayList rebuilds each element through Lot.CREATOR, matching writeTypedList
        // in writeToParcel; a list written as null reads back as null.
        results = in.createTypedArrayList(Lot.CREATOR);
        experimentId = in.readString();
    }

    public String getExperimentId() {
        return experimentId;
    }

    public List<Lot> getResults() {
        return results;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // writeTypedList writes the size and then each Lot's own data without class names, which
        // is why the reader must name Lot.CREATOR.
        dest.writeTypedList(results);
        dest.writeString(experimentId);
    }

    public static final Parcelable.Creator<RelatedProducts> CREATOR
            = new Parcelable.Creator<RelatedProducts>() {
        public RelatedProducts parseParcel(final Parcel in) {
            return new RelatedProducts(in);
        }

        public RelatedProducts[] createArray(final int size) {
            return new RelatedProducts[size];
        }

        @Override
        public RelatedProducts createFromParcel(final Parcel in) {
            return parseParcel(in);
        }

        @Override
        public RelatedProducts[] newArray(final int size) {
            return createArray(size);
        }
    };
}
