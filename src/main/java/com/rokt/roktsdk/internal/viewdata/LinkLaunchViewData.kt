package com.rokt.roktsdk.internal.viewdata

import java.io.Serializable

/** The page the link screen opens (an intent extra). */
class LinkLaunchViewData(val url: String) : Serializable
