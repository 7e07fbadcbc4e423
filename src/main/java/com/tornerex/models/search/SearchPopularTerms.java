/*
 * Gson fills two term lists from JSON: popular recent terms and the user's recent searches. A key
 * missing from the JSON leaves its list null.
 */
package com.tornerex.models.search;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchPopularTerms {

    @SerializedName(value = "recent_popular")
    private List<String> recentPopularTerms;

    @SerializedName(value = "recent_user_searches")
    private List<String> recentUserSearches;

    public List<String> getRecentPopularTerms() {
        return recentPopularTerms;
    }

    public List<String> getRecentUserSearches() {
        return recentUserSearches;
    }

}
