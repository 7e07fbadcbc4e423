/*
 * Carries one result of a slots load: the slots, a server error response, or another failure.
 */
package com.tornerex.features.slots

import com.tornerex.models.slots.UniversalSlots
import com.tornerex.services.rest.objects.ErrorResponse

data class SlotsUIModel(
    val universalSlots: UniversalSlots? = null,
    val errorResponse: ErrorResponse? = null,
    val throwable: Throwable? = null
)
