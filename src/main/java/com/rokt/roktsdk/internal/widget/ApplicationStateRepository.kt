package com.rokt.roktsdk.internal.widget

import javax.inject.Inject

/** The state of each executed placement, by execute id, for the components that show it. */
class ApplicationStateRepository @Inject constructor() {
    private val placementStateBags = mutableMapOf<String, PlacementStateBag>()

    @Synchronized
    fun getPlacementStateBag(executeId: String): PlacementStateBag? = placementStateBags[executeId]

    @Synchronized
    fun addPlacementStateBag(executeId: String, placementStateBag: PlacementStateBag) {
        placementStateBags[executeId] = placementStateBag
    }
}
