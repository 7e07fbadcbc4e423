package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator behind ShipmentStatus.CREATOR. It delegates to the public Parcel constructor.
 */
final class ShipmentStatusCreator implements Parcelable.Creator<ShipmentStatus> {
    ShipmentStatusCreator() {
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
