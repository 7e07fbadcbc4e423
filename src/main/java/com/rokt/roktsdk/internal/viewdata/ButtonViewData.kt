package com.rokt.roktsdk.internal.viewdata

/** A button of an offer; a url opens in the link screen when the button is pressed. */
class ButtonViewData(
    val text: String,
    val url: String?,
    val textColor: Map<String, String>?,
    val backgroundColor: Map<String, String>?
)
