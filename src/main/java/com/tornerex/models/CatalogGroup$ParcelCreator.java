/*
 * Parcel unpacking calls createFromParcel once per CatalogGroup and newArray to size the array for
 * a list of them.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator that delegates to the public CatalogGroup(Parcel) constructor.
 */
final class CatalogGroup$ParcelCreator implements Parcelable.Creator {
    @Override
    public CatalogGroup createFromParcel(Parcel in) {
        return new CatalogGroup(in);
    }

    @Override
    public CatalogGroup[] newArray(int size) {
        return new CatalogGroup[size];
    }
}
