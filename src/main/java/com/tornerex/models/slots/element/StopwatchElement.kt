/*
 * Extends the generic element with a stop time and an optional translation key for its label.
 * createFrom parses parameters before anything else, because getTranslationKey receives them
 * together with the JSON and the "text_key" name. The text property turns the key into a localized
 * string through getLocalizedValue. In a parcel, the key and then the stop time follow the base
 * fields.
 */
package com.tornerex.models.slots.element

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.tornerex.utils.getInt
import com.tornerex.utils.getLong
import com.tornerex.utils.getString
import com.tornerex.utils.isJsonNotNull
import com.tornerex.utils.readJsonObject

class StopwatchElement(id: String,
                       type: String,
                       priority: Int = 0,
                       parameters: JsonObject?,
                       overrideGroups: List<String>?,
                       private val textKey: String?,
                       val stopTime: Long)
    : GenericElement(id, type, priority, parameters, overrideGroups), Parcelable {

    companion object {
        fun createFrom(json: JsonObject, context: JsonDeserializationContext) : StopwatchElement {
            val parameters : JsonObject? = json.get("parameters")
                    ?.takeIf { it.isJsonNotNull() }
                    ?.let { context.deserialize<JsonObject>(it, object : TypeToken<JsonObject>() {}.type) }

            val id = json.getString("id")
            val type = json.getString("type")
            val priority = json.getInt("priority")
            val stopTime = json.getLong("stop_time")
            // Needs the parameters parsed above, which is why they are built before this call.
            val textKey: String? = getTranslationKey(json, "text_key", parameters)

            val overrideGroups : List<String>? = json.get("override_groups")
                    ?.takeIf { it.isJsonNotNull() }
                    ?.let { context.deserialize<List<String>>(it, object : TypeToken<List<String>>() {}.type) }

            return StopwatchElement(id, type, priority, parameters, overrideGroups, textKey, stopTime)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<StopwatchElement> = object : Parcelable.Creator<StopwatchElement> {
            override fun createFromParcel(source: Parcel): StopwatchElement = StopwatchElement(source)
            override fun newArray(size: Int): Array<StopwatchElement?> = arrayOfNulls(size)
        }
    }

    /**
     * A null or empty key returns "" without any lookup. Otherwise the result of getLocalizedValue
     * is used, and a null result also becomes "". For example, an empty key gives "".
     */
    val text : String
        get() = if (textKey.isNullOrEmpty()) "" else getLocalizedValue(textKey.toString()) ?: ""

    /**
     * The base fields come first, then textKey, then stopTime, matching writeToParcel below; a
     * null key written by writeString reads back as null.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readJsonObject(),
            source.createStringArrayList(),
            source.readString(),
            source.readLong()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Appended after the base fields, in the order the Parcel constructor reads them.
        dest.writeString(textKey)
        dest.writeLong(stopTime)
    }
}
