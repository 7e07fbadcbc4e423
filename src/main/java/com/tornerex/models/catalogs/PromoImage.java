/*
 * Gson-mapped promo image that holds an id, a url and a base string, with a setter for each and
 * Android Parcel support. writeToParcel and the constructor both move the three strings in the
 * order id, url, base. Changing that order on one side only would shift every value into the wrong
 * field.
 */
package com.tornerex.models.catalogs;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PromoImage implements Parcelable {
  /**
   * CatalogGroupItem uses this creator to rebuild its promo image list from a parcel.
   */
  public static final Parcelable.Creator<PromoImage> CREATOR = new Parcelable.Creator<PromoImage>() {
    public PromoImage createFromParcel(final Parcel parcel) {
      return new PromoImage(parcel);
    }

    public PromoImage[] newArray(final int size) {
      return new PromoImage[size];
    }
  };
  @SerializedName("id")
  private String id;
  @SerializedName("url")
  private String url;
  @SerializedName("base")
  private String base;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getBase() {
    return base;
  }

  public void setBase(String base) {
    this.base = base;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(this.id);
    parcel.writeString(this.url);
    parcel.writeString(this.base);
  }

  public PromoImage(Parcel parcel) {
    this.id = parcel.readString();
    this.url = parcel.readString();
    this.base = parcel.readString();
  }
}
