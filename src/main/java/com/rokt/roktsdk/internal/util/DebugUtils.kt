package com.rokt.roktsdk.internal.util

import okhttp3.Interceptor

/** Network interceptors that a debug build adds to the SDK's client. */
interface DebugUtils {
    fun getNetworkInterceptors(): List<Interceptor>
}
