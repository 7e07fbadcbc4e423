/*
 * Carries one consent outcome. Callers set a single field and leave the rest at their defaults.
 */
package com.tornerex.fragments.dialog

import com.tornerex.services.rest.objects.ErrorResponse

data class ConsentUIModel(
    val logout: Boolean = false,
    val isConsent: Boolean = false,
    val isConsentWithdrawn: Boolean = false,
    val throwable: Throwable? = null,
    val errorResponse: ErrorResponse? = null
)
