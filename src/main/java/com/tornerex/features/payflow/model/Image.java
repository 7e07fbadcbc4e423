/*
 * Holds four image variants (thumbnail, square, medium and large) as strings that Gson fills from
 * JSON, carried as a Parcelable; only the square variant has a getter.
 */
package com.tornerex.features.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Image implements Parcelable {
    /**
     * The JSON key is "mThumbnail" rather than "thumbnail", so JSON that uses "thumbnail" leaves
     * this field null.
     */
    @SerializedName(value = "mThumbnail")
    private String thumbnail;

    @SerializedName(value = "square")
    private String square;

    @SerializedName(value = "medium")
    private String medium;

    @SerializedName(value = "large")
    private String large;

    public Image() {

    }

    public String getSquare() {
        return square;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the four strings in a fixed order, which the Parcel constructor reads back in the
        // same order.
        dest.writeString(this.thumbnail);
        dest.writeString(this.square);
        dest.writeString(this.medium);
        dest.writeString(this.large);
    }

    protected Image(Parcel in) {
        this.thumbnail = in.readString();
        this.square = in.readString();
        this.medium = in.readString();
        this.large = in.readString();
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
