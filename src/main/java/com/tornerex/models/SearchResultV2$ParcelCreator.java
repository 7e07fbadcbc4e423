/*
 * Rebuilds SearchResultV2 objects from a Parcel and makes typed arrays for Android's Parcelable
 * machinery.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator behind SearchResultV2.CREATOR. It delegates to the protected Parcel constructor.
 */
final class SearchResultV2$ParcelCreator implements Parcelable.Creator<SearchResultV2> {
    SearchResultV2$ParcelCreator() {
    }

    @Override
    public SearchResultV2 createFromParcel(Parcel source) {
        // The constructor must read in the order SearchResultV2 writes.
        return new SearchResultV2(source);
    }

    @Override
    public SearchResultV2[] newArray(int size) {
        return new SearchResultV2[size];
    }
}
