/*
 * Holds one search suggestion from JSON, a label and a detail string, filled by Gson through the
 * serialized names.
 */
package com.tornerex.models.search;

import com.google.gson.annotations.SerializedName;

public class SearchSuggestedTerms {

    @SerializedName(value = "label")
    private String label;

    @SerializedName(value = "detail")
    private String detail;

    public SearchSuggestedTerms() {
    }

    public String getLabel() {
        return label;
    }

    public String getDetail() {
        return detail;
    }
}
