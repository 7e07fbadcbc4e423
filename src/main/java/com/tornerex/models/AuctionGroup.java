/*
 * Groups Auction objects under a name; Gson reads it from JSON and Android passes it between
 * components as a Parcelable. writeToParcel writes name, expandable and the auction list in that
 * order. The Parcel constructor reads them back in the same order, decoding each auction through
 * Auction.CREATOR.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AuctionGroup implements Parcelable {
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "expandable")
    private String expandable;
    /**
     * Initialized so that readTypedList in the Parcel constructor has a list to fill, and so that
     * getAuctions returns a list rather than null on a new instance.
     */
    @SerializedName(value = "auctions")
    private List<Auction> auctions = new ArrayList<>();

    public AuctionGroup() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExpandable() {
        return expandable;
    }

    public List<Auction> getAuctions() {
        return auctions;
    }

    // Parcelable Methods

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(expandable);
        dest.writeTypedList(auctions);
    }

    public static final Parcelable.Creator<AuctionGroup> CREATOR = new AuctionGroup$ParcelCreator();

    AuctionGroup(Parcel in) {
        this.name = in.readString();
        this.expandable = in.readString();
        in.readTypedList(auctions, Auction.CREATOR);
    }
}
