/*
 * Pairs an auction with its lots as a Gson-mapped catalog and moves it through Android Parcels.
 * The auction is written as a nested Parcelable and read back with Auction's class loader. The
 * lots follow as a typed list rebuilt through Lot.CREATOR, so both sides must keep this
 * auction-then-lots order.
 */
package com.tornerex.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tornerex.models.Auction;
import com.tornerex.models.Lot;

import java.util.List;

public class Catalog implements Parcelable {

    @SerializedName("auction")
    private Auction auction;

    @SerializedName("lots")
    private List<Lot> lots;

    public Auction getAuction() {
        return auction;
    }

    public List<Lot> getLots() {
        return lots;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.auction, 0);
        dest.writeTypedList(this.lots);
    }

    public Catalog() {
    }

    protected Catalog(Parcel in) {
        // Auction's class loader lets the parcel locate the nested class when it recreates the
        // auction.
        this.auction = in.readParcelable(Auction.class.getClassLoader());
        this.lots = in.createTypedArrayList(Lot.CREATOR);
    }

    public static final Parcelable.Creator<Catalog> CREATOR = new Parcelable.Creator<Catalog>() {
        @Override
        public Catalog createFromParcel(Parcel source) {
            return new Catalog(source);
        }

        @Override
        public Catalog[] newArray(int size) {
            return new Catalog[size];
        }
    };
}
