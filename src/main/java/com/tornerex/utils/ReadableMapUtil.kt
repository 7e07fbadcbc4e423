/*
 * Null-safe readers for React Native bridge maps: each returns the value only when the key exists
 * with the expected type, and null otherwise.
 */
package com.tornerex.utils

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType

fun ReadableMap?.optString(name: String) = when {
    this != null && this.hasKey(name) && this.getType(name) === ReadableType.String -> this.getString(name)
    else -> null
}

/**
 * Numbers arrive as doubles, so the fraction is cut off; 2.9 becomes 2.
 */
fun ReadableMap?.optLong(name: String) = when {
    this != null && this.hasKey(name) && this.getType(name) === ReadableType.Number -> this.getDouble(name).toLong()
    else -> null
}

fun ReadableMap?.optBoolean(name: String) = when {
    this != null && this.hasKey(name) && this.getType(name) === ReadableType.Boolean -> this.getBoolean(name)
    else -> null
}

/**
 * Accepts any Number-typed key, the same check optLong uses.
 */
fun ReadableMap?.optInt(name: String) = when {
    this != null && this.hasKey(name) && this.getType(name) === ReadableType.Number -> this.getInt(name)
    else -> null
}
