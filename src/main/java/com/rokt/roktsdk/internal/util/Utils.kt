package com.rokt.roktsdk.internal.util

import android.os.Build

object Utils {
    /** "Maker Model", or the model alone when it already names the maker; null when unknown. */
    fun getDeviceName(): String? {
        val manufacturer = Build.MANUFACTURER.orEmpty()
        val model = Build.MODEL ?: return manufacturer.ifEmpty { null }
        return if (model.startsWith(manufacturer, ignoreCase = true)) model else "$manufacturer $model"
    }
}
