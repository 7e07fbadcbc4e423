package com.tornerex.models.current;

import com.tornerex.models.CatalogGroup;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.utils.AnalyticsUtil;

import java.util.List;

/**
 * The catalog groups, loaded at start (on the caller's thread) and kept for the process.
 */
public enum CatalogGroupProvider {
    Instance;

    private List<CatalogGroup> catalogGroups;

    /**
     * Loads the groups unless they are loaded already; force loads them again. A failed load is
     * logged and leaves what was there.
     */
    public void initialize(boolean force) {
        if (catalogGroups == null || force) {
            try {
                catalogGroups = TornerexRestApi.instance.getNewCatalogGroups();
            } catch (RuntimeException e) {
                AnalyticsUtil.logException(e);
            }
        }
    }

    public List<CatalogGroup> getCatalogGroups() {
        return catalogGroups;
    }
}
