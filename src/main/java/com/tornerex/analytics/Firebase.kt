/*
 * Converts between string-keyed maps and Bundles for Firebase; a null map or Bundle gives an empty
 * result. Int, Long and Float values keep their type, and anything else, null included, is stored
 * as its toString, so true becomes "true"; toMap turns every value into a string.
 */
package com.tornerex.analytics

import android.os.Bundle
import androidx.collection.ArrayMap
import androidx.core.os.bundleOf

fun Map<String, Any?>?.toBundle(): Bundle {
    val bundle = bundleOf()
    this?.entries?.forEach {
        when (val value = it.value) {
            is Int -> bundle.putInt(it.key, value)
            is Long -> bundle.putLong(it.key, value)
            is Float -> bundle.putFloat(it.key, value)
            else -> bundle.putString(it.key, value.toString())
        }
    }
    return bundle
}

fun Bundle?.toMap(): Map<String, String> {
    val map = ArrayMap<String, String>()
    this?.keySet()?.forEach {
        map[it] = get(it).toString()
    }
    return map
}
