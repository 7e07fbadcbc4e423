/*
 * Models one catalog entry of a CatalogGroup, all mapped by Gson from JSON: ids, title, deal end
 * time, promo images, the auction's title and start time, and a performance-based flag. Times stay
 * as raw strings, and only isDeal interprets one, through DateTimeUtil. writeToParcel and the
 * protected Parcel constructor share a fixed layout of eight values. Adding a field therefore
 * means adding it to both methods at the same position.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tornerex.models.catalogs.PromoImage;
import com.tornerex.utils.DateTimeUtil;

import java.util.List;

public class CatalogGroupItem implements Parcelable {

    @SerializedName(value = "id")
    protected String mId;
    @SerializedName(value = "key")
    protected String mKey;
    @SerializedName(value = "title")
    protected String mTitle;
    @SerializedName(value = "deal_until")
    protected String mDealUntil;
    @SerializedName(value = "promo_images")
    protected List<PromoImage> mPromoImages;
    @SerializedName(value = "auction_title")
    protected String mAuctionTitle;
    @SerializedName(value = "auction_starts_at")
    protected String mAuctionStartsAt;
    @SerializedName(value = "performance_based")
    protected boolean mPerformancedBased;

    public boolean isPerformancedBased() {
        return mPerformancedBased;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDealUntil() {
        return mDealUntil;
    }

    public boolean isDeal() {
        // Passes the raw deal_until string straight to DateTimeUtil.isInFuture, with no parsing or
        // caching here.
        return DateTimeUtil.isInFuture(mDealUntil);
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public List<PromoImage> getPromoImages() {
        return mPromoImages;
    }

    public void setPromoImages(List<PromoImage> promoImages) {
        this.mPromoImages = promoImages;
    }

    public String getAuctionTitle() {
        return mAuctionTitle;
    }

    public void setAuctionTitle(String auctionTitle) {
        this.mAuctionTitle = auctionTitle;
    }

    public String getAuctionStartsAt() {
        return mAuctionStartsAt;
    }

    public void setAuctionStartsAt(String auctionStartsAt) {
        this.mAuctionStartsAt = auctionStartsAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mKey);
        dest.writeString(this.mTitle);
        dest.writeString(this.mDealUntil);
        // Promo images go fifth, as a typed list that each PromoImage writes through its own
        // writeToParcel.
        dest.writeTypedList(this.mPromoImages);
        dest.writeString(this.mAuctionTitle);
        dest.writeString(this.mAuctionStartsAt);
        // Booleans travel as a single byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.mPerformancedBased ? (byte) 1 : (byte) 0);
    }

    public CatalogGroupItem() {
    }

    protected CatalogGroupItem(Parcel in) {
        this.mId = in.readString();
        this.mKey = in.readString();
        this.mTitle = in.readString();
        this.mDealUntil = in.readString();
        // Unlike readTypedList, createTypedArrayList builds the list itself from
        // PromoImage.CREATOR, so no prior allocation is needed.
        this.mPromoImages = in.createTypedArrayList(PromoImage.CREATOR);
        this.mAuctionTitle = in.readString();
        this.mAuctionStartsAt = in.readString();
        this.mPerformancedBased = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CatalogGroupItem> CREATOR = new CatalogGroupItem$ParcelCreator();
}
