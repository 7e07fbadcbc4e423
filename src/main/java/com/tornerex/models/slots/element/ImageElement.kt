/*
 * Extends the generic element with an image source string, read from the "src" key. createFrom
 * parses the shared fields much like GenericElement does, but takes id, type and priority through
 * the getString and getInt helpers. In a parcel, the base fields come first and the source string
 * comes last. The Parcel constructor must read the fields back in that same order.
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

class ImageElement(id: String,
                   type: String,
                   priority: Int = 0,
                   parameters: JsonObject?,
                   overrideGroups: List<String>?,
                   val source: String)
    : GenericElement(id, type, priority, parameters, overrideGroups), Parcelable {

    companion object {
        fun createFrom(json: JsonObject, context: JsonDeserializationContext) : ImageElement {
            val parameters : JsonObject? = json.get("parameters")
                    ?.takeIf { it.isJsonNotNull() }
                    ?.let { context.deserialize<JsonObject>(it, object : TypeToken<JsonObject>() {}.type) }
            val overrideGroups : List<String>? = json.get("override_groups")
                    ?.takeIf { it.isJsonNotNull() }
                    ?.let { context.deserialize<List<String>>(it, object : TypeToken<List<String>>() {}.type) }
            // Priority comes from getInt here, not from the explicit "?: 0" default used in
            // GenericElement.createFrom, so a missing "priority" is handled however getInt handles
            // it.
            return ImageElement(
                    json.getString("id"),
                    json.getString("type"),
                    json.getInt("priority"),
                    parameters,
                    overrideGroups,
                    json.getString("src")
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ImageElement> = object : Parcelable.Creator<ImageElement> {
            override fun createFromParcel(source: Parcel): ImageElement = ImageElement(source)
            override fun newArray(size: Int): Array<ImageElement?> = arrayOfNulls(size)
        }
    }

    /**
     * The first five reads match GenericElement.writeToParcel, and the sixth read matches the
     * source string that writeToParcel below appends.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readJsonObject(),
            source.createStringArrayList(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writing the base fields first keeps this layout matched to the Parcel constructor, which
        // reads the source string last.
        super.writeToParcel(dest, flags)
        dest.writeString(source)
    }
}
