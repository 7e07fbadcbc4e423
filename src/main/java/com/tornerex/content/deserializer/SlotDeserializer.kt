/*
 * Gson deserializer that builds a slot from a JSON object according to its "template" string.
 * ReminderSlot, AuctionSlot and UpcomingSlot use their own factories, and any other template falls
 * back to the base LotSlot. Input that is JSON null or not an object is logged to analytics and
 * replaced by LotSlot.createEmpty() rather than aborting the parse.
 */
package com.tornerex.content.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.tornerex.models.slots.AuctionSlot
import com.tornerex.models.slots.LotSlot
import com.tornerex.models.slots.ReminderSlot
import com.tornerex.models.slots.UpcomingSlot
import com.tornerex.utils.AnalyticsUtil
import com.tornerex.utils.getString
import com.tornerex.utils.isJsonNotNull
import java.lang.reflect.Type

object SlotDeserializer : JsonDeserializer<Any> {

    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): LotSlot {
        return if (json.isJsonNotNull() && json.isJsonObject) {
            val jsonElement = json.asJsonObject
            val template: String = jsonElement.getString("template")
            // Matching is case-sensitive, so "auctionSlot" or a missing name both take the LotSlot
            // branch.
            when (template) {
                "ReminderSlot" -> ReminderSlot.createFrom(jsonElement, context)
                "AuctionSlot" -> AuctionSlot.createFrom(jsonElement, context)
                "UpcomingSlot" -> UpcomingSlot.createFrom(jsonElement, context)
                else -> LotSlot.createFrom(jsonElement, context)
            }
        } else {
            AnalyticsUtil.logException(SlotDeserializerException("Invalid slot\n $json"))
            LotSlot.createEmpty()
        }
    }
}
