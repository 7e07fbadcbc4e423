package com.raltetia.roktsdk.internal.widget

import com.raltetia.roktsdk.Rokt
import com.raltetia.roktsdk.internal.requestutils.PlacementViewCallBack
import com.raltetia.roktsdk.internal.viewdata.PlacementViewData

/** One executed placement: what it shows, the view showing it and the host's callback. */
class PlacementStateBag(
    val placementViewData: PlacementViewData?,
    val viewCallback: PlacementViewCallBack,
    val roktEventCallback: Rokt.RoktEventCallback
)
