/*
 * Describes one search facet: a key, display text, a free-form flag and its FacetValue entries.
 * Gson fills it from JSON, and it travels between components as a Parcel holding the flag as an
 * int, then key, text and the typed value list, read back in that order.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tornerex.models.lots.FacetValue;

import java.util.ArrayList;

public class Facet implements Parcelable {

    @SerializedName(value = "free_form")
    private Boolean freeForm;
    @SerializedName(value = "key")
    private String key;
    @SerializedName(value = "text")
    private String text;
    @SerializedName(value = "values")
    private ArrayList<FacetValue> values;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null flag is written as 0, so it reads back as false rather than null.
        parcel.writeInt(freeForm != null && freeForm ? 1 : 0);
        parcel.writeString(key);
        parcel.writeString(text);
        parcel.writeTypedList(values);

    }

    public Facet(Parcel parcel) {
        freeForm = parcel.readInt() == 1;
        key = parcel.readString();
        text = parcel.readString();
        // On this path values is still null, so a new list is always made before readTypedList
        // fills it.
        if (values == null) {
            values = new ArrayList<>();
        }
        parcel.readTypedList(values, FacetValue.CREATOR);
    }

    public static final Creator<Facet> CREATOR = new Creator<Facet>() {
        public Facet parseFacet(Parcel parcel) {
            return new Facet(parcel);
        }

        public Facet[] newFacetArray(int size) {
            return new Facet[size];
        }

        @Override
        public Facet createFromParcel(Parcel parcel) {
            return parseFacet(parcel);
        }

        @Override
        public Facet[] newArray(int i) {
            return newFacetArray(i);
        }
    };

    /**
     * Treats a null flag as false, so callers never unbox null.
     */
    public Boolean getFreeForm() {
        return freeForm != null && freeForm;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public ArrayList<FacetValue> getValues() {
        return values;
    }
}
