package com.tornerex.features.catalogs.event

/**
 * The catalog shown by browse: its group's name and the catalog's id (both null when browse is
 * left). Posted sticky by BrowseFragment; LotsCatalogGridFragment matches it against its own.
 */
data class OnCatalogSelected(val groupName: String?, val catalogId: String?)
