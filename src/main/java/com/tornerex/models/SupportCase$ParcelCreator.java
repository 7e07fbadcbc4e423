/*
 * Creates SupportCase objects for Android parcel reads through the package-private Parcel
 * constructor; newArray returns an array of nulls.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

final class SupportCase$ParcelCreator implements Parcelable.Creator<SupportCase> {
    SupportCase$ParcelCreator() {
    }

    @Override
    public SupportCase createFromParcel(Parcel in) {
        return new SupportCase(in);
    }

    @Override
    public SupportCase[] newArray(int size) {
        return new SupportCase[size];
    }
}
