package com.rokt.roktsdk.internal.requestutils

/** The view that shows a placement: told when its last offer has been answered. */
interface PlacementViewCallBack {
    fun onPlacementFinished()
}
