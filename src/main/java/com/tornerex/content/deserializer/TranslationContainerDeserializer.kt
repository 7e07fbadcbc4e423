/*
 * Gson deserializer that flattens a nested translations object into one map from dot-joined keys
 * to strings and wraps it in a TranslationsContainer. The recursive walk shares a single
 * StringBuffer as the current key path. Each entry appends its key, then trims the buffer back to
 * its earlier length, so sibling entries never see each other's segments. Input that is JSON null
 * or not an object is logged and yields an empty container.
 */
package com.tornerex.content.deserializer

import android.util.ArrayMap
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.tornerex.exceptions.TornerexException
import com.tornerex.managers.TranslationsContainer
import com.tornerex.utils.AnalyticsUtil
import java.lang.reflect.Type

object TranslationContainerDeserializer : JsonDeserializer<Any> {

    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): TranslationsContainer {
        val translations = ArrayMap<String, String>()

        if (!json.isJsonNull && json.isJsonObject) {
            val jsonElement = json.asJsonObject
            flattenEntries(translations, jsonElement, StringBuffer())
        } else {
            AnalyticsUtil.logException(TranslationJsonException("Invalid translations\n $json"))
        }

        return TranslationsContainer(translations)
    }

    // Flattens nested objects into dot-separated keys
    private fun flattenEntries(
        translations: MutableMap<String, String>,
        translationObject: JsonObject,
        sb: StringBuffer,
    ) {
        translationObject.entrySet().forEach { (key, element) ->
            if (!element.isJsonNull) {
                val prefixLength = sb.length
                appendKey(sb, key)
                if (element.isJsonPrimitive) {
                    // For {"a":{"b":"Hi"},"c":"Yo"} this stores "a.b" to "Hi" and "c" to "Yo".
                    // Numbers and booleans are stored as their string form.
                    translations.put(sb.toString(), element.asString)
                } else {
                    flattenEntries(translations, element.asJsonObject, sb)
                }

                if (prefixLength >= 0) {
                    sb.delete(prefixLength, sb.length)
                }
            }
        }
    }

    private fun appendKey(sb: StringBuffer, keyToAppend: String) {
        // No dot goes before the first segment, so top-level keys stay unprefixed.
        if (sb.isNotEmpty()) {
            sb.append(".")
        }
        sb.append(keyToAppend)
    }

    private class TranslationJsonException(s: String) : TornerexException(s)
}
