/*
 * Holds a lot's slot metadata (lot and auction ids, category, shipping price and materials) as
 * mapped by Gson, and carries it through Android Parcels. writeToParcel and the Parcel constructor
 * keep the same field order, with materials last.
 */
package com.tornerex.model.slot;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Metadata implements Parcelable {

    @SerializedName("lot_id")
    private long lotId;

    @SerializedName("category")
    private String category;

    @SerializedName("auction_id")
    private long auctionId;

    @SerializedName("shipping_price")
    private String shippingPrice;

    public Metadata() {
    }

    public String getCategory() {
        return category;
    }

    public String getShippingPrice() {
        return shippingPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.lotId);
        dest.writeString(this.category);
        dest.writeLong(this.auctionId);
        dest.writeString(this.shippingPrice);
        // materials is declared at the end of the class, but it is still written right after
        // shipping price, matching the read order in the constructor.
        dest.writeString(this.materials);
    }

    protected Metadata(Parcel in) {
        this.lotId = in.readLong();
        this.category = in.readString();
        this.auctionId = in.readLong();
        this.shippingPrice = in.readString();
        this.materials = in.readString();
    }

    public static final Parcelable.Creator<Metadata> CREATOR = new Parcelable.Creator<Metadata>() {
        @Override
        public Metadata createFromParcel(Parcel source) {
            return new Metadata(source);
        }

        @Override
        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }
    };

    /**
     * The lot's materials, comma-separated ("Gold,Supplies"); empty when the slot names none.
     */
    @SerializedName("materials")
    private String materials;

    /**
     * Returns an empty string in place of null, so callers can split the list without a null
     * check; a value such as "Gold,Supplies" is returned unchanged.
     */
    public String getMaterials() {
        return materials == null ? "" : materials;
    }
}
