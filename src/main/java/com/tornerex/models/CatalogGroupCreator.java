package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator that delegates to the public CatalogGroup(Parcel) constructor.
 */
final class CatalogGroupCreator implements Parcelable.Creator {
    @Override
    public CatalogGroup createFromParcel(Parcel in) {
        return new CatalogGroup(in);
    }

    @Override
    public CatalogGroup[] newArray(int size) {
        return new CatalogGroup[size];
    }
}
