/*
 * Android's Parcelable machinery calls createFromParcel to rebuild one AuctionGroup and newArray
 * to size arrays of them.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator that delegates to the package-private AuctionGroup(Parcel) constructor.
 */
final class AuctionGroup$ParcelCreator implements Parcelable.Creator {
    @Override
    public AuctionGroup createFromParcel(Parcel in) {
        return new AuctionGroup(in);
    }

    @Override
    public AuctionGroup[] newArray(int size) {
        return new AuctionGroup[size];
    }
}
