/*
 * Creates SettingsRow instances for Android parcel reads by calling the package-private Parcel
 * constructor; newArray returns an array of nulls.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

final class SettingsRow$ParcelCreator implements Parcelable.Creator<SettingsRow> {
    SettingsRow$ParcelCreator() {
    }

    @Override
    public SettingsRow createFromParcel(Parcel source) {
        return new SettingsRow(source);
    }

    @Override
    public SettingsRow[] newArray(int size) {
        return new SettingsRow[size];
    }
}
