/*
 * Wraps a plain list of slots so it can travel as one Parcelable. The list is written with
 * writeTypedList and read back through Slot.CREATOR.
 */
package com.tornerex.model.slot;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Slots implements Parcelable {

    private List<Slot> slots;

    public Slots(List<Slot> slots) {
        this.slots = slots;
    }

    protected Slots(Parcel in) {
        slots = in.createTypedArrayList(Slot.CREATOR);
    }

    public List<Slot> getSlots() {
        return slots;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A typed list stores no class name per item, so reading it requires Slot.CREATOR, as the
        // parcel constructor uses.
        dest.writeTypedList(slots);
    }

    public static final Parcelable.Creator<Slots> CREATOR = new SlotsCreator();
}
