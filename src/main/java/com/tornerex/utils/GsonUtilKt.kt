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

/**
 * A member's value, or "" / 0 / false when it is missing or a JSON null.
 */
fun JsonObject.getString(memberName: String): String =
    get(memberName)?.takeIf { it.isJsonNotNull() }?.asString ?: ""

fun JsonObject.getInt(memberName: String): Int =
    get(memberName)?.takeIf { it.isJsonNotNull() }?.asInt ?: 0

fun JsonObject.getLong(memberName: String): Long =
    get(memberName)?.takeIf { it.isJsonNotNull() }?.asLong ?: 0L

fun JsonObject.getBoolean(memberName: String): Boolean = getAsBoolean(memberName)
