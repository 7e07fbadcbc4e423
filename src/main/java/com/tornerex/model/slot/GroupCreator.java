/*
 * Parcelable factory used as Group.CREATOR. It rebuilds a SlotsGroups.Group through that class's
 * parcel constructor and allocates typed arrays for the framework.
 */
package com.tornerex.model.slot;

import android.os.Parcel;
import android.os.Parcelable;

final class GroupCreator implements Parcelable.Creator<SlotsGroups.Group> {
        @Override
        public SlotsGroups.Group createFromParcel(Parcel source) {
            return parseGroup(source);
        }

        @Override
        public SlotsGroups.Group[] newArray(int size) {
            return createGroupArray(size);
        }

        public SlotsGroups.Group parseGroup(Parcel source) {
            // This works only because Group reads its fields in the same order that its
            // writeToParcel writes them.
            return new SlotsGroups.Group(source);
        }

        public SlotsGroups.Group[] createGroupArray(int size) {
            return new SlotsGroups.Group[size];
        }
    }
