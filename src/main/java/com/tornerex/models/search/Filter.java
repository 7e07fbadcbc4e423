/*
 * Holds an immutable search filter: a facet's key and display text plus the chosen value's key and
 * display text, all set once in the constructor. It crosses a Parcel as four strings.
 */
package com.tornerex.models.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A search filter, kept by SearchParameterManager under its parameter key: a facet (key, text)
 * narrowed to one of its values (key, text).
 */
public class Filter implements Parcelable {
    private final String facetKey;
    private final String facetText;
    private final String valueKey;
    private final String valueText;

    public Filter(String facetKey, String facetText, String valueKey, String valueText) {
        this.facetKey = facetKey;
        this.facetText = facetText;
        this.valueKey = valueKey;
        this.valueText = valueText;
    }

    public String getFacetKey() {
        return facetKey;
    }

    public String getFacetText() {
        return facetText;
    }

    public String getValueKey() {
        return valueKey;
    }

    public String getValueText() {
        return valueText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as facetKey, facetText, valueKey, valueText; createFromParcel reads them in that
        // order, so the two must change together.
        dest.writeString(facetKey);
        dest.writeString(facetText);
        dest.writeString(valueKey);
        dest.writeString(valueText);
    }

    public static final Creator<Filter> CREATOR = new Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the four reads line up with the four
            // constructor parameters.
            return new Filter(source.readString(), source.readString(), source.readString(), source.readString());
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
}
