/*
 * Builds slot-list requests by passing the refresh flag, the filter's id (null when there is no
 * filter) and flattened launch parameters to the API service.
 */
package com.tornerex.features.slots.repository

import com.tornerex.api.TornerexAPIService
import com.tornerex.models.slots.SlotFilter
import com.tornerex.models.slots.UniversalSlots
import retrofit2.Call

/**
 * Repository for fetching slots
 */
class SlotsRepository(private val tornerexService: TornerexAPIService) {

    /**
     * Fetch the list of slots for a given slot filter
     */
    fun fetchUniversalSlots(refresh: Boolean, filter: SlotFilter?, launchParams: Map<String, Any>?): Call<UniversalSlots> {
        return tornerexService.getUniversalSlots(refresh, filter?.id, buildLaunchParams(launchParams))
    }

    /**
     * Each key is wrapped as a bracketed form key and each value stringified, e.g. {"a": 5}
     * becomes {"launch_params[a]": "5"}; a null map yields an empty map.
     */
    private fun buildLaunchParams(launchParams: Map<String, Any>?): Map<String, String> {
        return launchParams
                ?.mapKeys { "launch_params[${it.key}]" }
                ?.mapValues { it.value.toString() }
                ?: emptyMap()
    }
}
