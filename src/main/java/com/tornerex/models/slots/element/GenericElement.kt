/*
 * Builds slot elements from Gson JSON and moves them across Android Parcels. createFrom needs "id"
 * and "type", defaults a missing "priority" to 0, and leaves "parameters" and "override_groups"
 * null when they are absent or rejected. The Parcel constructor reads fields in the order
 * writeToParcel writes them. Subclasses call super.writeToParcel before adding their own fields,
 * so this base order fixes where their extra data sits.
 */
package com.tornerex.models.slots.element

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.tornerex.utils.isJsonNotNull
import com.tornerex.utils.readJsonObject
import com.tornerex.utils.writeJsonObject

open class GenericElement(id: String,
                          type: String,
                          priority: Int = 0,
                          parameters: JsonObject?,
                          overrideGroups: List<String>?)
    : Element(id, type, priority, parameters, overrideGroups), Parcelable {

    companion object {
        fun createFrom(json: JsonObject, context: JsonDeserializationContext) : GenericElement {
            val id : String = json.get("id").asString
            val type : String = json.get("type").asString
            // Only a missing key falls back to 0; a key that is present must convert through
            // asInt.
            val priority : Int = json.get("priority")?.asInt ?: 0
            // If the key is absent or isJsonNotNull rejects it, the chain stops and the value
            // stays null; otherwise the context deserializes it as a JsonObject.
            val parameters : JsonObject? = json.get("parameters")
                    ?.takeIf { it.isJsonNotNull() }
                    ?.let { context.deserialize<JsonObject>(it, object : TypeToken<JsonObject>() {}.type) }

            val overrideGroups : List<String>? = json.get("override_groups")
                    ?.takeIf { it.isJsonNotNull() }
                    ?.let { context.deserialize<List<String>>(it, object : TypeToken<List<String>>() {}.type) }

            return GenericElement(id, type, priority, parameters, overrideGroups)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<GenericElement> = object : Parcelable.Creator<GenericElement> {
            override fun createFromParcel(source: Parcel): GenericElement = GenericElement(source)
            override fun newArray(size: Int): Array<GenericElement?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads id, type, priority, parameters and override groups, the same order writeToParcel
     * writes them; changing either side alone shifts every later read.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readJsonObject(),
            source.createStringArrayList()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(type)
        writeInt(priority)
        writeJsonObject(parameters)
        // Paired with createStringArrayList in the Parcel constructor.
        writeStringList(overrideGroups)
    }
}
