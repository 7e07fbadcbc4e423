package com.tornerex.utils

import android.os.Parcel
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * Write and read JsonObjects to and from Parcels using the Gson library.
 */
fun Parcel.writeJsonObject(obj: JsonObject?) {
    // A null object is written as the JSON text null.
    writeString(GsonUtil.gson.toJson(obj))
}

/**
 * Read a JsonObject from a Parcel or return null if one can not be derived.
 * @return JsonObject or null.
 */
fun Parcel.readJsonObject(): JsonObject? {
    val gson = GsonUtil.gson
    val json: String? = readString()
    // A null or empty string reads back as null without being parsed.
    val element: JsonElement? = if (json.isNullOrEmpty()) {
        null
    } else {
        val type = object : TypeToken<JsonElement>() {}.type
        gson.fromJson(json, type)
    }
    // The null check runs first, before the element's own checks.
    return if (element != null && element.isJsonObject) element.asJsonObject
    else null
}

/**
 * Booleans travel in a Parcel as 1 or 0.
 */
fun Parcel.writeBoolean(value: Boolean) = writeInt(if (value) 1 else 0)

fun Parcel.readBoolean(): Boolean = readInt() != 0
