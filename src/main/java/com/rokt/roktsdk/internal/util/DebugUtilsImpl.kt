package com.rokt.roktsdk.internal.util

import javax.inject.Inject
import okhttp3.Interceptor

/** The release build's: no extra interceptors. */
class DebugUtilsImpl @Inject constructor() : DebugUtils {
    override fun getNetworkInterceptors(): List<Interceptor> = emptyList()
}
