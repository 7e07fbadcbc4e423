/*
 * Holds search refinement data: two lists of SearchRefineUniversalItem, a string-to-string facet
 * mapping, a two-level facets map and a map of required facet values. SearchRefineDeserializer
 * usually builds it through the setters. writeToParcel flattens each map into a count followed by
 * its keys and values, across five numbered sections. The Parcel constructor reads the same
 * sections in the same order and rebuilds every map as a HashMap and every list as an ArrayList.
 * The two item lists travel through SearchRefineUniversalItem.CREATOR.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchRefine implements Parcelable {

    @SerializedName(value = "category_specific")
    private List<SearchRefineUniversalItem> categorySpecific;
    @SerializedName(value = "facet_mapping")
    private Map<String, String> facetMapping;
    @SerializedName(value = "facets")
    private Map<String, Map<String, List<String>>> facets;
    @SerializedName(value = "facets_required")
    private Map<String, List<String>> facetsRequired;
    @SerializedName(value = "universal")
    private List<SearchRefineUniversalItem> universal;

    @Override
    public int describeContents() {
        return 0;
    }

    public SearchRefine() {
    }

    /**
     * Each map is written as its entry count followed by the entries, which tells the reader how
     * many keys to read. The numbered sections must keep the order the Parcel constructor expects.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // 1. Category specific
        dest.writeTypedList(categorySpecific);
        // 2. Facet mapping
        dest.writeInt(facetMapping.size());
        for (Map.Entry<String, String> entry : facetMapping.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        // 3. Facets
        dest.writeInt(facets.size());
        for (Map.Entry<String, Map<String, List<String>>> entry : facets.entrySet()) {
            dest.writeString(entry.getKey());
            final Map<String, List<String>> map = entry.getValue();
            dest.writeInt(map.size());
            for (Map.Entry<String, List<String>> facet : map.entrySet()) {
                dest.writeString(facet.getKey());
                dest.writeStringList(facet.getValue());
            }
        }
        // 4. Facets required
        dest.writeInt(facetsRequired.size());
        for (Map.Entry<String, List<String>> entry : facetsRequired.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeStringList(entry.getValue());
        }
        // 5. Universal
        dest.writeTypedList(universal);
    }

    /**
     * Reads the five sections in the order writeToParcel wrote them. Each field is unset on a new
     * object, so each one is created here as an empty collection before it is filled. None of the
     * five is null afterwards, even when a count is 0.
     */
    public SearchRefine(final Parcel in) {
        // 1. Category specific
        if (categorySpecific == null) {
            categorySpecific = new ArrayList<>();
        }
        // readTypedList fills the given list in place and builds each element with
        // SearchRefineUniversalItem.CREATOR.
        in.readTypedList(categorySpecific, SearchRefineUniversalItem.CREATOR);
        // 2. Facet mapping
        if (facetMapping == null) {
            facetMapping = new HashMap<>();
        }
        final int facetMappingSize = in.readInt();
        for (int i = 0; i < facetMappingSize; i++) {
            // The key is read before the value because arguments are evaluated left to right,
            // matching the write order.
            facetMapping.put(in.readString(), in.readString());
        }
        // 3. Facets
        if (facets == null) {
            facets = new HashMap<>();
        }
        final int mapSize = in.readInt();
        for (int i = 0; i < mapSize; i++) {
            final String brand = in.readString();
            // A fresh inner map is built for each outer key; its size was written just before its
            // entries.
            final Map<String, List<String>> facetMap = new HashMap<>();

            final int facetSize = in.readInt();
            for (int x = 0; x < facetSize; x++) {
                final String facetTitle = in.readString();

                final List<String> facetData = new ArrayList<>();
                // readStringList fills the supplied list from the count and strings that
                // writeStringList wrote.
                in.readStringList(facetData);

                facetMap.put(facetTitle, facetData);
            }
            facets.put(brand, facetMap);
        }
        // 4. Facets required
        if (facetsRequired == null) {
            facetsRequired = new HashMap<>();
        }
        final int facetRequiredSize = in.readInt();
        for (int i = 0; i < facetRequiredSize; i++) {
            final String key = in.readString();
            final List<String> values = new ArrayList<>();
            in.readStringList(values);
            facetsRequired.put(key, values);
        }
        // 5. Universal
        if (universal == null) {
            universal = new ArrayList<>();
        }
        // Read last because universal is the final section writeToParcel writes.
        in.readTypedList(universal, SearchRefineUniversalItem.CREATOR);
    }

    /**
     * The getters and setters pass the stored references in and out directly, without copying
     * them.
     */
    public List<SearchRefineUniversalItem> getSearchRefineCategorySpecific() {
        return categorySpecific;
    }

    public void setSearchRefineCategorySpecific(
            final List<SearchRefineUniversalItem> categorySpecific) {
        this.categorySpecific = categorySpecific;
    }

    public Map<String, String> getSearchRefineFacetMapping() {
        return facetMapping;
    }

    public void setSearchRefineFacetMapping(final Map<String, String> facetMapping) {
        this.facetMapping = facetMapping;
    }

    public Map<String, Map<String, List<String>>> getSearchRefineFacets() {
        return facets;
    }

    public void setSearchRefineFacets(final Map<String, Map<String, List<String>>> facets) {
        this.facets = facets;
    }

    public Map<String, List<String>> getSearchRefineFacetsRequired() {
        return facetsRequired;
    }

    public void setSearchRefineFacetsRequired(final Map<String, List<String>> facetsRequired) {
        this.facetsRequired = facetsRequired;
    }

    public List<SearchRefineUniversalItem> getSearchRefineUniversal() {
        return universal;
    }

    public void setSearchRefineUniversal(final List<SearchRefineUniversalItem> universal) {
        this.universal = universal;
    }

    public static final Parcelable.Creator<SearchRefine> CREATOR
            = new Parcelable.Creator<SearchRefine>() {
        public SearchRefine parseParcel(final Parcel in) {
            return new SearchRefine(in);
        }

        public SearchRefine[] createArray(final int size) {
            return new SearchRefine[size];
        }

        @Override
        public SearchRefine createFromParcel(final Parcel in) {
            return parseParcel(in);
        }

        @Override
        public SearchRefine[] newArray(final int size) {
            return createArray(size);
        }
    };
}
