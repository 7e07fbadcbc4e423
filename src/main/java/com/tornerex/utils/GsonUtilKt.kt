package com.tornerex.utils

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * True when this element is not a JSON null.
 */
fun JsonElement.isJsonNotNull(): Boolean = !isJsonNull

/**
 * Gets a boolean from a Gson JsonElement's member or false if the field can not
 * be derived.
 */
fun JsonObject.getAsBoolean(memberName: String): Boolean {
    val element = get(memberName)
    // A missing member or a JSON null yields false before any value is read.
    return element != null && element.isJsonNotNull() && element.asBoolean
}
