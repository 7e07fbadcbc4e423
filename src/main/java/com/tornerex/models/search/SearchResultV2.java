/*
 * Holds one search response: the facets, the matching lots, a total count and a text. Gson fills
 * it from JSON, and it moves between components as a Parcelable. writeToParcel and the parcel
 * constructor must keep the same field order: facets, lots, total, text.
 */
package com.tornerex.models.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tornerex.models.lots.Facet;
import com.tornerex.models.lots.Lot;

import java.util.ArrayList;

public class SearchResultV2 implements Parcelable {

    @SerializedName(value = "facets")
    private ArrayList<Facet> facets;

    @SerializedName(value = "lots")
    private ArrayList<Lot> lots;

    /**
     * Boxed so that a missing total can stay null. For the same reason it is parcelled with
     * writeValue and readValue rather than as an int.
     */
    @SerializedName(value = "total")
    private Integer total;

    @SerializedName(value = "text")
    private String text;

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

    public SearchResultV2() { }

    protected SearchResultV2(Parcel in) {
        facets = in.createTypedArrayList(Facet.CREATOR);
        lots   = in.createTypedArrayList(Lot.CREATOR);
        // readValue returns Object, hence the cast. A null written by writeValue reads back as
        // null.
        total = (Integer) in.readValue(Integer.class.getClassLoader());
        text  = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(facets);
        dest.writeTypedList(lots);
        dest.writeValue(total);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchResultV2> CREATOR = new Creator<SearchResultV2>() {
        @Override
        public SearchResultV2 createFromParcel(Parcel in) {
            return new SearchResultV2(in);
        }

        @Override
        public SearchResultV2[] newArray(int size) {
            return new SearchResultV2[size];
        }
    };
}
