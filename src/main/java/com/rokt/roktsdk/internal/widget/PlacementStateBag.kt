package com.rokt.roktsdk.internal.widget

import com.rokt.roktsdk.Rokt
import com.rokt.roktsdk.internal.requestutils.PlacementViewCallBack
import com.rokt.roktsdk.internal.viewdata.PlacementViewData

/** One executed placement: what it shows, the view showing it and the host's callback. */
class PlacementStateBag(
    val placementViewData: PlacementViewData?,
    val viewCallback: PlacementViewCallBack,
    val roktEventCallback: Rokt.RoktEventCallback
)
