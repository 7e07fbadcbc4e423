/*
 * Gson-mapped group of catalog items that can also be passed through an Android Parcel. The
 * constructor and writeToParcel must keep the same field order: the name, then the expandable flag
 * as an int, then the typed item list. Each item in that list is written and read by
 * CatalogGroupItem's own parcel code.
 */
package com.tornerex.models.catalogs;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CatalogGroup implements Parcelable {
  public static final Creator<CatalogGroup> CREATOR = new Creator<CatalogGroup>() {
    public CatalogGroup createFromParcel(final Parcel source) {
      return new CatalogGroup(source);
    }

    public CatalogGroup[] newArray(final int size) {
      return new CatalogGroup[size];
    }
  };

  @SerializedName("name") protected String mName;
  @SerializedName("expandable") protected boolean mExpandable;
  @SerializedName("catalogs") protected List<CatalogGroupItem> mCatalogs;

  public String getName() {
    return mName;
  }

  public List<CatalogGroupItem> getCatalogs() {
    return mCatalogs;
  }

  public int describeContents() {
    return 0;
  }

  public CatalogGroup(Parcel parcel) {
    this.mName = parcel.readString();
    // Only exactly 1 reads back as true, which matches the 1 or 0 that writeToParcel writes.
    this.mExpandable = parcel.readInt() == 1;
    this.mCatalogs = new ArrayList();
    // readTypedList fills an existing list instead of creating one, so the empty ArrayList has to
    // be made first.
    parcel.readTypedList(this.mCatalogs, CatalogGroupItem.CREATOR);
  }

  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(this.mName);
    parcel.writeInt(this.mExpandable ? 1 : 0);
    parcel.writeTypedList(this.mCatalogs);
  }
}
