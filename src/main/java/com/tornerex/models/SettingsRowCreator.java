package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator behind SettingsRow.CREATOR. It delegates to the package-private Parcel constructor.
 */
final class SettingsRowCreator implements Parcelable.Creator<SettingsRow> {
    SettingsRowCreator() {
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
