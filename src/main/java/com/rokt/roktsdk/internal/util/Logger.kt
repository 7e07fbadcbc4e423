package com.rokt.roktsdk.internal.util

import android.util.Log
import javax.inject.Inject

/** Writes to the Android log in debug builds of the SDK only. */
class Logger @Inject constructor(private val isDebug: Boolean) {
    fun log(tag: String, msg: String) {
        if (isDebug) {
            Log.d("Rokt/$tag", msg)
        }
    }
}
