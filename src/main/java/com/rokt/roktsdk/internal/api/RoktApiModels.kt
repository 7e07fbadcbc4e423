package com.rokt.roktsdk.internal.api

import com.rokt.roktsdk.internal.viewdata.FooterViewData
import com.rokt.roktsdk.internal.viewdata.OfferViewData
import com.rokt.roktsdk.internal.viewdata.TitleViewData

/** Bodies sent to and read from RoktAPI (Gson). */
class InitResponse(val clientTimeoutMilliseconds: Long?)

class ExecuteRequest(
    val viewName: String,
    val attributes: Map<String, String>,
    val placeholders: List<String>
)

class ExecuteResponse(val sessionId: String?, val placements: List<PlacementResponse>?)

/** One placement for the placeholder of that name; colours are {"light": ..., "dark": ...}. */
class PlacementResponse(
    val id: String,
    val placeholder: String,
    val backgroundColor: Map<String, String>?,
    val title: TitleViewData?,
    val offers: List<OfferViewData>?,
    val footer: FooterViewData?
)

class EventRequest(
    val sessionId: String,
    val eventType: String,
    val parentGuid: String,
    val timestamp: Long
)

class DiagnosticsRequest(val code: String, val stackTrace: String, val sessionId: String?)
