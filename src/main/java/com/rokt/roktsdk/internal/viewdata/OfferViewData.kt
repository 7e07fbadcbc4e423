package com.rokt.roktsdk.internal.viewdata

/** One offer: a title, HTML content (its links open in the link screen) and two buttons. */
class OfferViewData(
    val instanceGuid: String,
    val title: String?,
    val content: String,
    val titleStyle: TextStyleViewData?,
    val contentStyle: TextStyleViewData?,
    val positiveButton: ButtonViewData,
    val negativeButton: ButtonViewData,
    val positiveButtonFirst: Boolean,
    val buttonsStacked: Boolean
)
