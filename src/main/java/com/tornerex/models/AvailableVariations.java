/*
 * Carries facet ids, facet labels and the nested available lists, filled by Gson and carried
 * across Parcels. writeToParcel writes facetIds, then facetLabels, then available. The Parcel
 * constructor reads them back in exactly that order.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AvailableVariations implements Parcelable {
    @SerializedName(value = "available")
    private List<List<String>> available;
    @SerializedName(value = "facet_ids")
    private List<String> facetIds;
    @SerializedName(value = "facet_labels")
    private List<String> facetLabels;

    public List<String> getFacetIds() {
        return facetIds;
    }

    public List<String> getFacetLabels() {
        return facetLabels;
    }

    public List<List<String>> getAvilable() {
        return available;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(facetIds);
        dest.writeList(facetLabels);
        dest.writeList(available);
    }

    public static final Parcelable.Creator<AvailableVariations> CREATOR = new AvailableVariations$ParcelCreator();

    public AvailableVariations() {
    }

    AvailableVariations(Parcel in) {
        // readList appends into an existing list, so each list is created just before it is read.
        facetIds = new ArrayList<String>();
        in.readList(facetIds, String.class.getClassLoader());
        facetLabels = new ArrayList<String>();
        in.readList(facetLabels, String.class.getClassLoader());
        available = new ArrayList<List<String>>();
        // available holds lists of strings, and each inner list is written and read back as a
        // nested list value.
        in.readList(available, List.class.getClassLoader());
    }
}
