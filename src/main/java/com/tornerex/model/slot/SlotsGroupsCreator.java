/*
 * Parcelable factory used as SlotsGroups.CREATOR. It rebuilds an instance through its protected
 * parcel constructor and allocates arrays of the size the framework requests.
 */
package com.tornerex.model.slot;

import android.os.Parcel;
import android.os.Parcelable;

final class SlotsGroupsCreator implements Parcelable.Creator<SlotsGroups> {
    @Override
    public SlotsGroups createFromParcel(Parcel source) {
        return parseSlotsGroups(source);
    }

    @Override
    public SlotsGroups[] newArray(int size) {
        return createSlotsGroupsArray(size);
    }

    public SlotsGroups parseSlotsGroups(Parcel source) {
        return new SlotsGroups(source);
    }

    public SlotsGroups[] createSlotsGroupsArray(int size) {
        return new SlotsGroups[size];
    }
}
