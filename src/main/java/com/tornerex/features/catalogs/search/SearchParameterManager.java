/*
 * Process-wide holder of the current search: a parameter map, a filter map keyed the same way, a
 * catalog name and the last result. Screens add or remove single parameters, then take a copy of
 * the map with getParametersAndResetResult, which also drops the stored result so readers see null
 * until a new one is set. Empty keys or values are logged through SearchException with this
 * manager's state and are not stored.
 */
package com.tornerex.features.catalogs.search;

import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.tornerex.exceptions.search.SearchException;
import com.tornerex.models.search.Filter;
import com.tornerex.models.search.SearchResultV2;
import com.tornerex.utils.AnalyticsUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SearchParameterManager {
    /**
     * Volatile together with the double check in getInstance, so one instance is created and other
     * threads see it fully built.
     */
    private static volatile SearchParameterManager instance;
    private static final Object lock = new Object();

    private HashMap<String, String> parameters;
    private LinkedHashMap<String, Filter> filters;

    private String catalogName;
    private SearchResultV2 searchResult = null;

    private SearchParameterManager() {
        this.parameters = new HashMap<>();
        this.filters = new LinkedHashMap<>();
    }

    public static SearchParameterManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SearchParameterManager();
                }
            }
        }

        return instance;
    }

    public SearchResultV2 getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(SearchResultV2 searchResult) {
        this.searchResult = searchResult;
    }

    /**
     * Takes these parameters as the current ones. False when they are the current ones and their
     * result is already here, so the search needs no new request.
     */
    public boolean updateParameters(HashMap<String, String> parameters) {
        // Example: with a result stored and an equal map, it returns false and changes nothing.
        // With no stored result, the map is copied in even when equal.
        if (searchResult != null && isSameParameters(parameters)) {
            return false;
        }
        // Copied, so later changes to the caller's map do not reach the stored parameters.
        this.parameters = new HashMap<>(parameters);
        return true;
    }

    // returns true as well when no parameters map exists
    public boolean isSameParameters(HashMap<String, String> parameters) {
        // HashMap equality compares entries, so insertion order does not matter.
        return this.parameters == null || this.parameters.equals(parameters);
    }

    public HashMap<String, String> getParametersAndResetResult() {
        searchResult = null;
        // The map is copied into a new HashMap, so callers can change what they get without
        // touching the stored parameters.
        return new HashMap<>(Collections.unmodifiableMap(this.parameters));
    }

    public void addParameter(String parameterKey, String parameterValue) {
        if (TextUtils.isEmpty(parameterKey)) {
            AnalyticsUtil.logException(SearchException.withSearchState("Trying to add empty key", this));
        } else if (TextUtils.isEmpty(parameterValue)) {
            AnalyticsUtil.logException(SearchException.withSearchState("Trying to add empty value for key: " + parameterKey, this));
        } else {
            this.parameters.put(parameterKey, parameterValue);
        }
    }

    public void removeParameter(@Nullable String parameterKey) {
        if (TextUtils.isEmpty(parameterKey)) {
            AnalyticsUtil.logException(SearchException.withSearchState("Trying to remove empty key", this));
        } else {
            this.parameters.remove(parameterKey);
            // Removing a key also drops a filter stored under the same key.
            this.filters.remove(parameterKey);

            if (parameterKey.equals("catalog_id")) {
                // Dropping the catalog id also blanks the catalog name.
                this.catalogName = "";
            }
        }
    }

    public String getParameter(String parameterKey) {
        // Returns null for a key that is not held.
        return this.parameters.get(parameterKey);
    }

    @Override
    public String toString() {
        return "SearchParameterManager{" +
                "mParameters=" + parameters +
                ", mFilters=" + filters +
                ", mCatalogName='" + catalogName + '\'' +
                '}';
    }
}
