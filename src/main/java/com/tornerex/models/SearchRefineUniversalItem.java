/*
 * Holds one search refinement item, filled by Gson: a key, a text string, a map of titles to
 * taxonomy item lists and a map of titles to suggestion strings. writeToParcel writes the key,
 * then each map as a count followed by title and list pairs, then the text. The Parcel constructor
 * reads them back in that same order. A null map is written with count 0, and a count of 0 is read
 * back as a null map, so empty and null maps both come back null.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchRefineUniversalItem implements Parcelable {

    @SerializedName(value = "key")
    private String key;
    @SerializedName(value = "taxonomy")
    private Map<String, List<UniversalTaxonomyItem>> taxonomy;
    @SerializedName(value = "suggestions")
    private Map<String, List<String>> suggestions;
    @SerializedName(value = "text")
    private String text;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(key);

        // Example: {"t": [item]} is written as 1, "t", and then a typed list holding that one
        // item.
        if (taxonomy != null) {
            dest.writeInt(taxonomy.size());
            for (final Map.Entry<String, List<UniversalTaxonomyItem>> entry : taxonomy.entrySet()) {
                dest.writeString(entry.getKey());
                // writeTypedList writes the list size and then each item's own data without class
                // names, so the reader has to supply UniversalTaxonomyItem.CREATOR.
                dest.writeTypedList(entry.getValue());
            }
        } else {
            dest.writeInt(0);
        }

        // Suggestions use the same count-then-pairs layout, with plain string lists in place of
        // typed lists.
        if (suggestions != null) {
            dest.writeInt(suggestions.size());
            for (final Map.Entry<String, List<String>> entry : suggestions.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeStringList(entry.getValue());
            }
        } else {
            dest.writeInt(0);
        }

        dest.writeString(text);
    }

    public SearchRefineUniversalItem(final Parcel in) {
        key = in.readString();

        // The count also signals presence: only a positive count creates the map, so taxonomy
        // stays null when 0 was written.
        int size = in.readInt();
        if (size > 0) {
            if (taxonomy == null) {
                taxonomy = new HashMap<>();
            }
            for (int i = 0; i < size; i++) {
                final String title = in.readString();

                final List<UniversalTaxonomyItem> list = new ArrayList<>();
                in.readTypedList(list, UniversalTaxonomyItem.CREATOR);
                taxonomy.put(title, list);
            }
        }

        // The same int variable is reused for the suggestions count that follows the taxonomy
        // entries.
        size = in.readInt();
        if (size > 0) {
            if (suggestions == null) {
                suggestions = new HashMap<>();
            }
            for (int i = 0; i < size; i++) {
                final String title = in.readString();

                final List<String> list = new ArrayList<>();
                // readStringList fills the new list from the count and strings that
                // writeStringList wrote.
                in.readStringList(list);
                suggestions.put(title, list);
            }
        }

        // Read last because writeToParcel writes text after both maps.
        text = in.readString();
    }

    public String getKey() {
        return key;
    }

    public Map<String, List<UniversalTaxonomyItem>> getTaxonomy() {
        return taxonomy;
    }

    public Map<String, List<String>> getSuggestions() {
        return suggestions;
    }

    public String getText() {
        return text;
    }

    public static final Parcelable.Creator<SearchRefineUniversalItem> CREATOR
            = new Parcelable.Creator<SearchRefineUniversalItem>() {
        public SearchRefineUniversalItem parseParcel(final Parcel in) {
            return new SearchRefineUniversalItem(in);
        }

        public SearchRefineUniversalItem[] createArray(final int size) {
            return new SearchRefineUniversalItem[size];
        }

        @Override
        public SearchRefineUniversalItem createFromParcel(final Parcel in) {
            return parseParcel(in);
        }

        @Override
        public SearchRefineUniversalItem[] newArray(final int size) {
            return createArray(size);
        }
    };
}
