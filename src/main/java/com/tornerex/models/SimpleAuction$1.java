package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator behind SimpleAuction.CREATOR. It delegates to the public Parcel constructor.
 */
final class SimpleAuction$1 implements Parcelable.Creator<SimpleAuction> {
    SimpleAuction$1() {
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
