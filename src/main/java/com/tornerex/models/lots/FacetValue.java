/*
 * Gson-mapped facet option with a count, a key and a text. It is parcelled as one int followed by
 * two strings and read back in that order, and Facet uses its CREATOR to rebuild its value list.
 */
package com.tornerex.models.lots;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FacetValue implements Parcelable {
  public static final Parcelable.Creator<FacetValue> CREATOR = new Parcelable.Creator<FacetValue>() {
    public FacetValue createFromParcel(final Parcel parcel) {
      return new FacetValue(parcel);
    }

    public FacetValue[] newArray(final int i) {
      return new FacetValue[i];
    }
  };
  @SerializedName("count")
  private int count;
  @SerializedName("key")
  private String key;
  @SerializedName("text")
  private String text;

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    // The int goes first, so the constructor must read it before the strings or every field
    // shifts.
    parcel.writeInt(this.count);
    parcel.writeString(this.key);
    parcel.writeString(this.text);
  }

  public FacetValue(Parcel parcel) {
    this.count = parcel.readInt();
    this.key = parcel.readString();
    this.text = parcel.readString();
  }

  public int getCount() {
    return count;
  }

  public String getKey() {
    return key;
  }

  public String getText() {
    return text;
  }
}
