package com.rokt.roktsdk.internal.requestutils

import com.rokt.roktsdk.internal.api.EventRequest
import javax.inject.Inject

/** What happened to a placement (parent: the placement id) or an offer (its instance guid). */
enum class EventType(val value: String) {
    IMPRESSION("Impression"),
    INTERACTION("Interaction"),
    POSITIVE_ENGAGEMENT("PositiveEngagement"),
    NEGATIVE_ENGAGEMENT("NegativeEngagement"),
    DISMISSAL("Dismissal")
}

/** The events of one widget's session. */
class WidgetEventHandler @Inject constructor(
    private val sessionId: String,
    private val eventRequestHandler: EventRequestHandler
) {
    fun postEvent(eventType: EventType, parentGuid: String) {
        eventRequestHandler.postEvent(EventRequest(sessionId, eventType.value, parentGuid, System.currentTimeMillis()))
    }
}
