/*
 * Holds either a number or a list of slots. Each constructor sets the other field to null. Both
 * fields are parcelled: the number with writeValue, so null survives, and the slots with
 * writeList.
 */
package com.tornerex.model.slot;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Value implements Parcelable {

    private final List<Slot> slots;
    private final Long number;

    public Value(Long number) {
        this.slots = null;
        this.number = number;
    }

    public Value(List<Slot> slots) {
        this.number = null;
        this.slots = slots;
    }

    protected Value(Parcel in) {
        number = (Long) in.readValue(Long.class.getClassLoader());
        // Reading always creates a new list and fills it, so after unparcelling getSlots never
        // returns null, even for a number-only value.
        slots = new ArrayList<>();
        in.readList(slots, Slot.class.getClassLoader());
    }

    public Long getNumber() {
        return number;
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
        dest.writeValue(number);
        dest.writeList(slots);
    }

    public static final Parcelable.Creator<Value> CREATOR = new ValueCreator();
}
