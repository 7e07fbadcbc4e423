/*
 * Groups a section title with its list of rows and presents itself through SettingsObject, where
 * the title is the section text and the row-only members return null or zero. Parcels carry the
 * title first, then the rows as a typed list.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tornerex.interfaces.SettingsObject;

import java.util.ArrayList;
import java.util.List;

public class SettingsSection implements Parcelable, SettingsObject {
    @SerializedName("section") private String section;
    @SerializedName("rows")    private List<SettingsRow> rows;

    public SettingsSection(String section, List<SettingsRow> rows) {
        this.section = section;
        this.rows = rows;
    }

    public String getSection() {
        return section;
    }

    public List<SettingsRow> getRows() {
        return rows;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("-- ");
        b.append(this.getSection());
        b.append(" --");

        // Prints a -- title -- header, then one row per line using SettingsRow.toString.
        for (SettingsRow row : this.getRows()) {
            b.append("\n");
            b.append(row.toString());
        }
        return b.toString();
    }

    @Override
    public String getTitle() {
        return section;
    }

    @Override
    public String getAction() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getIdentifier() {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getUnseen() {
        return 0;
    }

    /**
     * A section has no unseen count to reset, since getUnseen always returns 0.
     */
    public void clearUnseen() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.section);
        dest.writeTypedList(this.rows);
    }

    SettingsSection(Parcel in) {
        this.section = in.readString();
        // A freshly built object has no list yet, so an empty one is made for readTypedList to
        // fill with rows read through SettingsRow.CREATOR.
        if (rows == null) rows = new ArrayList<>();
        in.readTypedList(rows, SettingsRow.CREATOR);
    }

    public static final Parcelable.Creator<SettingsSection> CREATOR = new SettingsSection$ParcelCreator();
}
