/*
 * Rebuilds Auction objects from a Parcel through Auction's package-private Parcel constructor, and
 * allocates typed Auction arrays.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

final class Auction$ParcelCreator implements Parcelable.Creator {
    @Override
    public Auction createFromParcel(Parcel in) {
        return new Auction(in);
    }

    @Override
    public Auction[] newArray(int size) {
        return new Auction[size];
    }
}
