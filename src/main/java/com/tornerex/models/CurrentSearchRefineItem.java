/*
 * Holds one refine option for the current search, a key and display text plus optional taxonomy
 * items and string suggestions, and carries it between Android components as a Parcel.
 * writeToParcel and the Parcel constructor must move the fields in the same order: key, then the
 * taxonomy count and list, then the suggestion count and list, then text. Each list is preceded by
 * its own count so the reader can skip it when the count is zero.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CurrentSearchRefineItem implements Parcelable {

    private String key;
    private List<UniversalTaxonomyItem> taxonomy;
    private List<String> suggestions;
    private String text;

    /**
     * Set only by the Parcel constructor, from the count written before each list; both stay 0 on
     * instances built from key and text.
     */
    private int taxonomyCount;
    private int suggestionCount;

    public CurrentSearchRefineItem(String key, String text) {
        this.key = key;
        this.text = text;
    }

    public String getKey() {
        return key;
    }

    public List<UniversalTaxonomyItem> getTaxonomy() {
        return taxonomy;
    }

    public void setTaxonomy(List<UniversalTaxonomyItem> taxonomy) {
        this.taxonomy = taxonomy;
    }

    public List<String> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(List<String> suggestions) {
        this.suggestions = suggestions;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(key);

        // A null or empty list writes just a 0 count and no list, so after a round trip an empty
        // list comes back as null. With three taxonomy items, 3 is written and then the typed
        // list, which carries its own size as well.
        if (taxonomy != null && !taxonomy.isEmpty()) {
            parcel.writeInt(taxonomy.size());
            parcel.writeTypedList(taxonomy);
        } else {
            parcel.writeInt(0);
        }

        if (suggestions != null && !suggestions.isEmpty()) {
            parcel.writeInt(suggestions.size());
            parcel.writeStringList(suggestions);
        } else {
            parcel.writeInt(0);
        }

        parcel.writeString(text);
    }

    public CurrentSearchRefineItem(Parcel parcel) {
        key = parcel.readString();

        taxonomyCount = parcel.readInt();
        // Reads the list only when the writer wrote one; a 0 count means nothing follows, and the
        // field stays null.
        if (taxonomyCount > 0) {
            if (taxonomy == null) {
                taxonomy = new ArrayList<>();
            }

            parcel.readTypedList(taxonomy, UniversalTaxonomyItem.CREATOR);
        }

        suggestionCount = parcel.readInt();
        if (suggestionCount > 0) {
            if (suggestions == null) {
                suggestions = new ArrayList<>();
            }

            parcel.readStringList(suggestions);
        }

        text = parcel.readString();
    }

    public static final Creator<CurrentSearchRefineItem> CREATOR = new Creator<CurrentSearchRefineItem>() {

        public CurrentSearchRefineItem parseSearchRefineItem(Parcel parcel) {
            return new CurrentSearchRefineItem(parcel);
        }

        public CurrentSearchRefineItem[] newSearchRefineItemArray(int size) {
            return new CurrentSearchRefineItem[size];
        }

        @Override
        public CurrentSearchRefineItem createFromParcel(Parcel parcel) {
            return parseSearchRefineItem(parcel);
        }

        @Override
        public CurrentSearchRefineItem[] newArray(int size) {
            return newSearchRefineItemArray(size);
        }
    };
}
