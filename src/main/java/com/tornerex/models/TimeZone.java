/*
 * Holds a time zone's identifier and display text, filled by Gson from the "id" and "display" JSON
 * keys or rebuilt from a Parcel. The Parcel constructor must read the two strings in the same
 * order that writeToParcel writes them.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TimeZone implements Parcelable {

    @SerializedName(value = "id")
    private String zoneId;

    @SerializedName(value = "display")
    private String displayName;

    public String getId() {
        return zoneId;
    }

    public String getDisplay() {
        return displayName;
    }

    /**
     * Starts both fields as empty strings, so the getters return "" rather than null until Gson
     * fills them.
     */
    public TimeZone() {
        zoneId = "";
        displayName = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(zoneId);
        dest.writeString(displayName);
    }

    public static final Creator<TimeZone> CREATOR
            = new Creator<TimeZone>() {
        @Override
        public TimeZone createFromParcel(Parcel in) {
            return new TimeZone(in);
        }

        @Override
        public TimeZone[] newArray(int size) {
            return new TimeZone[size];
        }
    };

    public TimeZone(Parcel in) {
        zoneId = in.readString();
        displayName = in.readString();
    }
}
