/*
 * Gson-mapped search facet made of a key, a display text, a list of FacetValue options and a
 * free-form flag, with Android Parcel support. The parcel holds the key, the text, the typed value
 * list and then the flag as an int. The constructor reads them back in that same order.
 */
package com.tornerex.models.lots;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Facet implements Parcelable {
  public static final Parcelable.Creator<Facet> CREATOR = new Parcelable.Creator<Facet>() {
    public Facet createFromParcel(final Parcel parcel) {
      return new Facet(parcel);
    }

    public Facet[] newArray(final int i) {
      return new Facet[i];
    }
  };
  @SerializedName("key")
  private String key;
  @SerializedName("text")
  private String text;
  @SerializedName("values")
  private List<FacetValue> values;
  @SerializedName("free_form")
  private boolean freeForm;

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(this.key);
    parcel.writeString(this.text);
    parcel.writeTypedList(this.values);
    parcel.writeInt(this.freeForm ? 1 : 0);
  }

  public Facet(Parcel parcel) {
    this.key = parcel.readString();
    this.text = parcel.readString();
    // Starts empty because readTypedList adds into an existing list rather than returning a new
    // one.
    this.values = new ArrayList();
    parcel.readTypedList(this.values, FacetValue.CREATOR);
    // Only exactly 1 maps to true, which matches the 1 or 0 written above.
    this.freeForm = parcel.readInt() == 1;
  }

  public boolean getFreeForm() {
    return freeForm;
  }

  public String getKey() {
    return key;
  }

  public String getText() {
    return text;
  }

  public List<FacetValue> getValues() {
    return values;
  }
}
