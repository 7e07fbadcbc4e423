/*
 * Parcelable factory used as Slot.CREATOR. It rebuilds slots through the protected parcel
 * constructor and allocates Slot arrays when the framework asks.
 */
package com.tornerex.model.slot;

import android.os.Parcel;
import android.os.Parcelable;

final class SlotCreator implements Parcelable.Creator<Slot> {

    @Override
    public Slot createFromParcel(Parcel in) {
        return parseSlot(in);
    }

    @Override
    public Slot[] newArray(int size) {
        return createSlotArray(size);
    }

    public Slot parseSlot(Parcel source) {
        return new Slot(source);
    }

    public Slot[] createSlotArray(int size) {
        return new Slot[size];
    }
}
