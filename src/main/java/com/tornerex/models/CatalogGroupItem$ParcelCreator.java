/*
 * Used when unparcelling: createFromParcel builds one CatalogGroupItem from the parcel's current
 * position, and newArray gives an array of nulls of the asked size.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator that delegates to the protected CatalogGroupItem(Parcel) constructor.
 */
final class CatalogGroupItem$ParcelCreator implements Parcelable.Creator {
    @Override
    public CatalogGroupItem createFromParcel(Parcel source) {
        return new CatalogGroupItem(source);
    }

    @Override
    public CatalogGroupItem[] newArray(int size) {
        return new CatalogGroupItem[size];
    }
}
