/*
 * Rebuilds SettingsSection objects from a Parcel and makes typed arrays for Android's Parcelable
 * machinery.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator behind SettingsSection.CREATOR. It delegates to the package-private Parcel constructor.
 */
final class SettingsSection$ParcelCreator implements Parcelable.Creator<SettingsSection> {
    SettingsSection$ParcelCreator() {
    }

    @Override
    public SettingsSection createFromParcel(Parcel source) {
        // The constructor must read in the order SettingsSection writes.
        return new SettingsSection(source);
    }

    @Override
    public SettingsSection[] newArray(int size) {
        return new SettingsSection[size];
    }
}
