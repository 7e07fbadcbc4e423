/*
 * Holds a named item with a string-to-string map, filled by Gson from the "name" and "value" JSON
 * keys. It can also travel through a Parcel. writeToParcel lays the data out as the name, then an
 * entry count, then that many key/value string pairs, and the Parcel constructor reads that same
 * layout back.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class UniversalTaxonomyItem implements Parcelable {
    @SerializedName(value = "name")
    private String itemName;

    @SerializedName(value = "value")
    private Map<String, String> itemValue;

    public String getName() {
        return itemName;
    }
    public Map<String, String> getValue() {
        return itemValue;
    }

    /**
     * Leaves the value map null, so getValue returns null for items built this way.
     */
    public UniversalTaxonomyItem(String name) {
        this.itemName = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemName);
        // A null map is written as count 0, the same as an empty map.
        if (itemValue != null) {
            dest.writeInt(itemValue.size());
            for (Map.Entry<String,String> entry : itemValue.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        } else {
            dest.writeInt(0);
        }
    }

    public static final Parcelable.Creator<UniversalTaxonomyItem> CREATOR = new Parcelable.Creator<UniversalTaxonomyItem>() {
        @Override
        public UniversalTaxonomyItem createFromParcel(Parcel source) {
            return createUniversalTaxonomyItem(source);
        }

        @Override
        public UniversalTaxonomyItem[] newArray(int size) {
            return createUniversalTaxonomyItemArray(size);
        }

        public UniversalTaxonomyItem createUniversalTaxonomyItem(Parcel parcel) {
            return new UniversalTaxonomyItem(parcel);
        }

        public UniversalTaxonomyItem[] createUniversalTaxonomyItemArray(int size) {
            return new UniversalTaxonomyItem[size];
        }

    };


    /**
     * A count of 0 leaves itemValue null, so both an empty map and a null map come back as null.
     * For example, a map {"a":"1"} is written as name, 1, "a", "1", and is rebuilt here as a
     * one-entry HashMap.
     */
    public UniversalTaxonomyItem(Parcel parcel) {
        itemName = parcel.readString();
        int valSize = parcel.readInt();
        if (valSize > 0) {
            if (itemValue == null) {
                itemValue = new HashMap<>();
            }
            for (int i=0; i<valSize; i++) {
                // Java evaluates arguments left to right, so the first readString is the key and
                // the second is the value, matching the write order.
                itemValue.put(parcel.readString(), parcel.readString());
            }

        }
    }
}
