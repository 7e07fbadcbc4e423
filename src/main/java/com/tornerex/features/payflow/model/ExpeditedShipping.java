/*
 * An Upsell subtype with no fields of its own, whose parceling is delegated entirely to Upsell.
 */
package com.tornerex.features.payflow.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExpeditedShipping extends Upsell implements Parcelable {
    public ExpeditedShipping() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected ExpeditedShipping(Parcel in) {
        super(in);
    }

    /**
     * Its own CREATOR makes unparceling return an ExpeditedShipping rather than a plain Upsell.
     */
    public static final Creator<ExpeditedShipping> CREATOR = new Creator<ExpeditedShipping>() {
        @Override
        public ExpeditedShipping createFromParcel(Parcel source) {
            return new ExpeditedShipping(source);
        }

        @Override
        public ExpeditedShipping[] newArray(int size) {
            return new ExpeditedShipping[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
