/*
 * Bundles loaded catalog groups with an optional error response or throwable; every field defaults
 * to null.
 */
package com.tornerex.features.catalogs

import com.tornerex.models.catalogs.CatalogGroup
import com.tornerex.services.rest.objects.ErrorResponse

data class BrowseModel(
    val catalogGroups: List<CatalogGroup>? = null,
    val errorResponse: ErrorResponse? = null,
    val throwable: Throwable? = null
)
