package com.rokt.roktsdk.internal.viewdata

/** Colours are {"light": "#RRGGBB", "dark": ...}; fontSize in sp. */
class TextStyleViewData(
    val textColor: Map<String, String>?,
    val fontSize: Float?,
    val bold: Boolean
)
