/*
 * Extends the generic element with two possible sources of display text: plain text from the
 * "text" key and a translation key from getTranslationKey. createFrom keeps both values, and the
 * text property picks between them when it is read. In a parcel, the plain text and then the key
 * follow the base fields. The Parcel constructor reads them back in that order.
 */
package com.tornerex.models.slots.element

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.tornerex.utils.getString
import com.tornerex.utils.getInt
import com.tornerex.utils.isJsonNotNull
import com.tornerex.utils.readJsonObject

class TextElement(id: String,
                  type: String,
                  priority: Int = 0,
                  parameters: JsonObject?,
                  overrideGroups: List<String>?,
                  private val plainText: String?,
                  private val textKey: String?)
    : GenericElement(id, type, priority, parameters, overrideGroups), Parcelable {

    companion object {
        fun createFrom(json: JsonObject, context: JsonDeserializationContext) : TextElement {
            val parameters : JsonObject? = json.get("parameters")
                    ?.takeIf { it.isJsonNotNull() }
                    ?.let { context.deserialize<JsonObject>(it, object : TypeToken<JsonObject>() {}.type) }
            val overrideGroups : List<String>? = json.get("override_groups")
                    ?.takeIf { it.isJsonNotNull() }
                    ?.let { context.deserialize<List<String>>(it, object : TypeToken<List<String>>() {}.type) }
            // Both the "text" value and the translation key are stored, so the choice between them
            // happens in the text property rather than here.
            return TextElement(
                    json.getString("id"),
                    json.getString("type"),
                    json.getInt("priority"),
                    parameters,
                    overrideGroups,
                    json.getString("text"),
                    getTranslationKey(json, "text_key", parameters)
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<TextElement> = object : Parcelable.Creator<TextElement> {
            override fun createFromParcel(source: Parcel): TextElement = TextElement(source)
            override fun newArray(size: Int): Array<TextElement?> = arrayOfNulls(size)
        }
    }

    // Prefers the localized translation key, falls back to the plain text
    val text : String
        get() = when {
            // When a key is set, its lookup result is final. If getLocalizedValue returns null,
            // the trailing "?: ''" gives "" and plainText is not tried. For example, key "k" with
            // no translation and plainText "Hi" gives "". Plain text is used only when the key is
            // null or empty.
            !textKey.isNullOrEmpty() -> getLocalizedValue(textKey.toString())
            !plainText.isNullOrEmpty() -> plainText
            else -> ""
        } ?: ""

    /**
     * Reads plainText before textKey, the order in which writeToParcel writes them after the base
     * fields.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readJsonObject(),
            source.createStringArrayList(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Both strings may be null; the Parcel constructor reads them back in this same order.
        dest.writeString(plainText)
        dest.writeString(textKey)
    }
}
