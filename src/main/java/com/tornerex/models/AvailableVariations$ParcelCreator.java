/*
 * Rebuilds AvailableVariations objects from a Parcel and makes arrays for them, as
 * Parcelable.Creator requires; the Parcel constructor must read fields in the order they were
 * written.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator that rebuilds AvailableVariations through its package-private Parcel constructor.
 */
final class AvailableVariations$ParcelCreator implements Parcelable.Creator {
    @Override
    public AvailableVariations createFromParcel(Parcel in) {
        return new AvailableVariations(in);
    }

    @Override
    public AvailableVariations[] newArray(int size) {
        return new AvailableVariations[size];
    }
}
