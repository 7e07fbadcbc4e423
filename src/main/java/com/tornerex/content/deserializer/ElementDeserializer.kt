/*
 * Gson deserializer that turns a JSON object into an Element subclass chosen by its "type" string.
 * Construction is handed to that subclass's createFrom, which receives the same deserialization
 * context. Unknown types become a GenericElement, so an unfamiliar type still yields an element.
 * Input that is JSON null or not an object is reported to analytics and replaced by an empty
 * GenericElement instead of throwing, so one bad entry does not end the surrounding parse.
 */
package com.tornerex.content.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.tornerex.models.slots.element.BidButtonElement
import com.tornerex.models.slots.element.Element
import com.tornerex.models.slots.element.GenericElement
import com.tornerex.models.slots.element.ImageElement
import com.tornerex.models.slots.element.StopwatchElement
import com.tornerex.models.slots.element.TextElement
import com.tornerex.utils.AnalyticsUtil
import com.tornerex.utils.getString
import com.tornerex.utils.isJsonNotNull
import java.lang.reflect.Type
import java.util.LinkedList

object ElementDeserializer : JsonDeserializer<Any> {

    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): Element {
        return if (json.isJsonNotNull() && json.isJsonObject) {
            val jsonElement = json.asJsonObject
            val property = jsonElement.getString("type")
            // Matching is exact: {"type":"image"} goes to ImageElement, while {"type":"Image"} or
            // {"type":"video"} falls to GenericElement.
            when (property) {
                "bid-button" -> {
                    BidButtonElement.createFrom(jsonElement, context)
                }
                "text" -> {
                    TextElement.createFrom(jsonElement, context)
                }
                "image" -> {
                    ImageElement.createFrom(jsonElement, context)
                }
                "stopwatch" -> {
                    StopwatchElement.createFrom(jsonElement, context)
                }
                else -> {
                    GenericElement.createFrom(jsonElement, context)
                }
            }
        } else {
            AnalyticsUtil.logException(ElementDeserializerException("Invalid element\n $json"))
            // Placeholder built from blank strings, zero, an empty JSON object and an empty list.
            return GenericElement("", "", 0, JsonObject(), LinkedList())
        }
    }
}
