/*
 * Declares a nested callback that receives a chosen catalog's id, key, title, auction name and
 * performance flag.
 */
package com.tornerex.interfaces;

public interface CatalogClickHandler {

    interface CatalogListClickHandler {
        void onCatalogClicked(String catalogId, String catalogKey, String catalogTitle, String auctionName,
                              boolean performanceCatalog);
    }
}
