/*
 * Builds a search error message, appending " SearchManagerState: " and the parameter manager's
 * toString when a manager is given. With a null manager the message is passed on unchanged.
 */
package com.tornerex.exceptions.search;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tornerex.exceptions.TornerexException;
import com.tornerex.features.catalogs.search.SearchParameterManager;

public class SearchException extends TornerexException {

    public static SearchException withSearchState(
            @NonNull String message,
            @Nullable SearchParameterManager spm) {
        StringBuilder msg = new StringBuilder(message);
        if (spm != null) {
            msg.append(" SearchManagerState: ").append(spm.toString());
        }
        return new SearchException(msg.toString());
    }

    private SearchException(String msg) {
        super(msg);
    }
}
