/*
 * Immutable event carrying the chosen SlotFilter, compared by value.
 */
package com.tornerex.features.slots.event

import com.tornerex.models.slots.SlotFilter

data class OnSlotFilterSelected(val slotFilter: SlotFilter)
