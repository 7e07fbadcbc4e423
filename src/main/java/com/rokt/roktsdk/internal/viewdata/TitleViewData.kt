package com.rokt.roktsdk.internal.viewdata

/** The title bar of a full-screen placement (HTML text, close button colours). */
class TitleViewData(
    val text: String,
    val backgroundColor: Map<String, String>?,
    val closeButtonColor: Map<String, String>?,
    val closeButtonCircleColor: Map<String, String>?,
    val textStyleViewData: TextStyleViewData?
)
