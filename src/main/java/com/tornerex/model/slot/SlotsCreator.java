/*
 * Parcelable factory used as Slots.CREATOR. It delegates to the Slots parcel constructor and
 * allocates arrays of the requested size.
 */
package com.tornerex.model.slot;

import android.os.Parcel;
import android.os.Parcelable;

final class SlotsCreator implements Parcelable.Creator<Slots> {
    @Override
    public Slots createFromParcel(Parcel source) {
        return parseSlots(source);
    }

    @Override
    public Slots[] newArray(int size) {
        return createSlotsArray(size);
    }

    public Slots parseSlots(Parcel source) {
        return new Slots(source);
    }

    public Slots[] createSlotsArray(int size) {
        return new Slots[size];
    }
}
