/*
 * Gson-mapped catalog entry that can be sent through an Android Parcel, carrying a title, key,
 * deal end, promo images and auction details. isDeal turns the raw deal end string into a flag by
 * asking DateTimeUtil whether it lies in the future. writeToParcel and the protected constructor
 * must keep one field order. Promo images are nested through PromoImage's own parcel code, and the
 * performance flag goes last as a single byte.
 */
package com.tornerex.models.catalogs;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tornerex.utils.DateTimeUtil;

import java.util.List;

public class CatalogGroupItem implements Parcelable {
  public static final Parcelable.Creator<CatalogGroupItem> CREATOR = new Parcelable.Creator<CatalogGroupItem>() {
    public CatalogGroupItem createFromParcel(Parcel parcel) {
      return new CatalogGroupItem(parcel);
    }

    public CatalogGroupItem[] newArray(int size) {
      return new CatalogGroupItem[size];
    }
  };

  @SerializedName("id") protected String mId;
  @SerializedName("key") protected String mKey;
  @SerializedName("title") protected String mTitle;
  @SerializedName("deal_until") protected String mDealUntil;
  @SerializedName("promo_images") protected List<PromoImage> mPromoImages;
  @SerializedName("auction_title") protected String mAuctionTitle;
  @SerializedName("auction_starts_at") protected String mAuctionStartsAt;
  /**
   * Parsed from the performance_based key. The field name is used as written by its getter.
   */
  @SerializedName("performance_based") protected boolean mPerformancedBased;

  public String getId() {
    return mId;
  }

  public String getKey() {
    return mKey;
  }

  public String getTitle() {
    return mTitle;
  }

  /**
   * Worked out on each call from the stored deal string rather than kept as its own field.
   */
  public boolean isDeal() {
    return DateTimeUtil.isInFuture(this.mDealUntil);
  }

  public List<PromoImage> getPromoImages() {
    return mPromoImages;
  }

  public String getAuctionTitle() {
    return mAuctionTitle;
  }

  public String getAuctionStartsAt() {
    return mAuctionStartsAt;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(this.mId);
    parcel.writeString(this.mKey);
    parcel.writeString(this.mTitle);
    parcel.writeString(this.mDealUntil);
    parcel.writeTypedList(this.mPromoImages);
    parcel.writeString(this.mAuctionTitle);
    parcel.writeString(this.mAuctionStartsAt);
    // Written as a byte, so the constructor must read it with readByte, and any nonzero byte reads
    // back as true.
    parcel.writeByte(this.mPerformancedBased ? (byte) 1 : (byte) 0);
  }

  protected CatalogGroupItem(Parcel parcel) {
    this.mId = parcel.readString();
    this.mKey = parcel.readString();
    this.mTitle = parcel.readString();
    this.mDealUntil = parcel.readString();
    // Creates a new list from the entries that writeTypedList stored, using PromoImage's CREATOR
    // for each one.
    this.mPromoImages = parcel.createTypedArrayList(PromoImage.CREATOR);
    this.mAuctionTitle = parcel.readString();
    this.mAuctionStartsAt = parcel.readString();
    this.mPerformancedBased = parcel.readByte() != 0;
  }

  /**
   * The older catalog list hands this to the catalog grid it opens.
   */
  public boolean isPerformancedBased() {
    return mPerformancedBased;
  }
}
