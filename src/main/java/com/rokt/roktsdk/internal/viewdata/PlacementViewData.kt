package com.rokt.roktsdk.internal.viewdata

/** What one placement shows, for the session the server opened for it. */
class PlacementViewData(
    val sessionId: String,
    val placementId: String,
    val backgroundColor: Map<String, String>?,
    val titleViewData: TitleViewData?,
    val offers: List<OfferViewData>,
    val footerViewData: FooterViewData
)
