/*
 * Holds one pricing line as three strings, mapped from the same-named JSON keys by Gson's
 * annotations or read back from a Parcel. Only the Parcel constructor is declared.
 */
package com.tornerex.features.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One line of a payment summary's pricing: its type ("total" for the total line), description
 * and value.
 */
public class LineItem implements Parcelable {
    @SerializedName("type") private String type;
    @SerializedName("description") private String description;
    @SerializedName("value") private String value;

    protected LineItem(Parcel in) {
        // Reads in the order writeToParcel writes: type, description, value. Changing one order
        // without the other shifts the fields. Null strings round-trip as null.
        type = in.readString();
        description = in.readString();
        value = in.readString();
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(description);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LineItem> CREATOR = new Creator<LineItem>() {
        @Override
        public LineItem createFromParcel(Parcel in) {
            return new LineItem(in);
        }

        @Override
        public LineItem[] newArray(int size) {
            return new LineItem[size];
        }
    };
}
