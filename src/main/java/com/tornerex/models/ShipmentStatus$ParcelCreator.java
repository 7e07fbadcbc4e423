/*
 * Creates ShipmentStatus objects for Android parcel reads through the public Parcel constructor;
 * newArray returns an array of nulls.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

final class ShipmentStatus$ParcelCreator implements Parcelable.Creator<ShipmentStatus> {
    ShipmentStatus$ParcelCreator() {
    }

    @Override
    public ShipmentStatus createFromParcel(Parcel in) {
        return new ShipmentStatus(in);
    }

    @Override
    public ShipmentStatus[] newArray(int size) {
        return new ShipmentStatus[size];
    }
}
