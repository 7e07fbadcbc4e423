/*
 * Parcelable factory used as Value.CREATOR. It delegates to the Value parcel constructor and
 * allocates arrays of the requested size.
 */
package com.tornerex.model.slot;

import android.os.Parcel;
import android.os.Parcelable;

final class ValueCreator implements Parcelable.Creator<Value> {
    @Override
    public Value createFromParcel(Parcel source) {
        return parseValue(source);
    }

    @Override
    public Value[] newArray(int size) {
        return createValueArray(size);
    }

    public Value parseValue(Parcel source) {
        return new Value(source);
    }

    public Value[] createValueArray(int size) {
        return new Value[size];
    }
}
