/*
 * Groups settings rows under a section name. Gson fills it from JSON, and it moves between
 * components as a Parcelable. Through SettingsObject it exposes the section name as its title and
 * fixed null or zero values for everything else, so it can be handled like a row. Parcelling
 * writes the name and then the rows, each row in SettingsRow's own parcel format.
 */
package com.tornerex.models.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SettingsSection implements Parcelable, SettingsObject {

    @SerializedName(value = "section")
    private String section;

    @SerializedName(value = "rows")
    private List<SettingsRow> rows;

    public String getSection() {
        return section;
    }

    public List<SettingsRow> getRows() {
        return rows;
    }

    /**
     * Prints a header line and then one line per row, so it needs rows to be non-null.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("-- ").append(getSection()).append(" --");
        for (SettingsRow row : getRows()) {
            builder.append("\n").append(row.toString());
        }
        return builder.toString();
    }

    @Override
    public String getIdentifier() {
        return null;
    }

    @Override
    public String    getTitle() {
        return section;
    }

    @Override
    public String    getAction() {
        return null;
    }

    @Override
    public String    getUrl() {
        return null;
    }

    @Override
    public int       getCount() {
        return 0;
    }

    @Override
    public int       getUnseen() {
        return 0;
    }

    /**
     * A section's unseen count is always 0, so there is nothing to clear.
     */
    @Override
    public void clearUnseen() {
        // N/A
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(section);
        dest.writeTypedList(rows);
    }

    /**
     * rows is created before reading, so readTypedList has a list to add into. After unparcelling,
     * rows is never null.
     */
    private SettingsSection(Parcel in) {
        section = in.readString();
        if (rows == null) {
            rows = new ArrayList<>();
        }
        in.readTypedList(rows, SettingsRow.CREATOR);

    }

    public static final Creator<SettingsSection> CREATOR = new Creator<SettingsSection>() {

        @Override
        public SettingsSection createFromParcel(Parcel source) {
            return new SettingsSection(source);
        }

        @Override
        public SettingsSection[] newArray(int size) {
            return new SettingsSection[size];
        }
    };

}
