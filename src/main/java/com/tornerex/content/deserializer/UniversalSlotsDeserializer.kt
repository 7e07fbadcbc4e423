/*
 * Gson deserializer for the universal slots document. It first installs the document's
 * translations and "parameter_key" language into the global TranslationManager, then builds
 * UniversalSlots through its factory. Unlike the element and slot deserializers, invalid input
 * throws JsonParseException instead of returning an empty value.
 */
package com.tornerex.content.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.tornerex.managers.TranslationManager
import com.tornerex.managers.TranslationsContainer
import com.tornerex.models.slots.UniversalSlots
import com.tornerex.utils.isJsonNotNull
import java.lang.reflect.Type

object UniversalSlotsDeserializer : JsonDeserializer<Any> {

    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): UniversalSlots {
        if (json.isJsonNull || !json.isJsonObject) {
            throw JsonParseException("Invalid universal.json\n $json")
        } else {
            val jsonObject = json.asJsonObject!!
            setupTranslations(jsonObject, context)

            return UniversalSlots.Factory.create(context, jsonObject)
        }
    }

    private fun setupTranslations(
        jsonObject: JsonObject,
        context: JsonDeserializationContext,
    ) {
        val translationsElement = jsonObject.get("translations")
        // A missing or JSON null "translations" gives a null container. Otherwise parsing goes to
        // whatever deserializer the context has registered for TranslationsContainer.
        val container: TranslationsContainer? =
            translationsElement?.takeIf { it.isJsonNotNull() }?.let {
                context.deserialize<TranslationsContainer>(it, object : TypeToken<TranslationsContainer?>() {}.type)
            }

        val language: String? = jsonObject.get("parameter_key")?.let { it.asString }

        // Both fields are overwritten on every parse, even with null, which clears any earlier
        // language or translations.
        TranslationManager.language = language
        TranslationManager.container = container
    }
}
