/*
 * Holds one search response as Gson maps it from JSON: facet and lot lists, a total count and a
 * text string, read through plain getters. writeToParcel writes the four fields in a fixed order
 * and the Parcel constructor reads them back in that same order, so the two must change together.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchResultV2 implements Parcelable {
    @SerializedName("facets")
    private ArrayList<Facet> facets;

    @SerializedName("lots")
    private ArrayList<Lot> lots;

    @SerializedName("total")
    private Integer total;

    @SerializedName("text")
    private String text;

    public SearchResultV2() {
    }

    public ArrayList<Facet> getFacets() {
        return facets;
    }

    public ArrayList<Lot> getLots() {
        return lots;
    }

    public Integer getTotal() {
        return total;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.facets);
        dest.writeTypedList(this.lots);
        // writeValue stores the boxed Integer with a type tag, so a null total comes back as null
        // rather than 0.
        dest.writeValue(this.total);
        dest.writeString(this.text);
    }

    protected SearchResultV2(Parcel in) {
        this.facets = in.createTypedArrayList(Facet.CREATOR);
        this.lots = in.createTypedArrayList(Lot.CREATOR);
        this.total = (Integer) in.readValue(Integer.class.getClassLoader());
        this.text = in.readString();
    }

    public static final Parcelable.Creator<SearchResultV2> CREATOR = new SearchResultV2$ParcelCreator();
}
