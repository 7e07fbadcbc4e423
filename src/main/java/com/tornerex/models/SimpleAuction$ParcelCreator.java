/*
 * Creates SimpleAuction objects for Android parcel reads through the Parcel constructor; newArray
 * returns an array of nulls.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

final class SimpleAuction$ParcelCreator implements Parcelable.Creator<SimpleAuction> {
    SimpleAuction$ParcelCreator() {
    }

    @Override
    public SimpleAuction createFromParcel(Parcel in) {
        return new SimpleAuction(in);
    }

    @Override
    public SimpleAuction[] newArray(int size) {
        return new SimpleAuction[size];
    }
}
