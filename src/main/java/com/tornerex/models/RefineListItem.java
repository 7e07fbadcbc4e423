/*
 * Pairs a key and a title with an optional taxonomy value and an optional brand, and copies all
 * four through an Android Parcel. Each optional part is preceded by a 1 or 0 presence flag, which
 * tells the reader whether to read that part. The hasValue and hasBrand fields are recomputed on
 * every write and every read rather than set by the setters.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RefineListItem implements Parcelable {

    private String key;
    private String title;
    private UniversalTaxonomyItem value;
    private String brand;
    private boolean hasValue;
    private boolean hasBrand;

    public RefineListItem(final String key, final String title) {
        this.key = key;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public UniversalTaxonomyItem getValue() {
        return value;
    }

    public void setValue(final UniversalTaxonomyItem value) {
        this.value = value;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(final String brand) {
        this.brand = brand;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(key);
        dest.writeString(title);
        // The flag is written as an int ahead of the value. When value is null nothing follows it,
        // so the next int the reader sees is the brand flag.
        hasValue = value != null;
        dest.writeInt(hasValue ? 1 : 0);
        if (value != null) {
            dest.writeParcelable(value, flags);
        }
        // The same presence scheme applies to brand, which keeps a null brand distinct from any
        // string that was actually written.
        hasBrand = brand != null;
        dest.writeInt(hasBrand ? 1 : 0);
        if (hasBrand) {
            dest.writeString(brand);
        }
    }

    public RefineListItem(final Parcel in) {
        key = in.readString();
        title = in.readString();
        // Only an int of exactly 1 counts as present. Example: reading flags 1 and then 0 reads
        // one taxonomy item and leaves brand null.
        hasValue = in.readInt() == 1;
        if (hasValue) {
            value = in.readParcelable(UniversalTaxonomyItem.class.getClassLoader());
        }
        hasBrand = in.readInt() == 1;
        if (hasBrand) {
            brand = in.readString();
        }
    }

    public static final Parcelable.Creator<RefineListItem> CREATOR
            = new Parcelable.Creator<RefineListItem>() {
        public RefineListItem parseParcel(final Parcel in) {
            return new RefineListItem(in);
        }

        public RefineListItem[] createArray(final int size) {
            return new RefineListItem[size];
        }

        @Override
        public RefineListItem createFromParcel(final Parcel in) {
            return parseParcel(in);
        }

        @Override
        public RefineListItem[] newArray(final int size) {
            return createArray(size);
        }
    };
}
