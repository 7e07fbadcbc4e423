/*
 * Contract that each analytics backend implements for THInsightsManager. The defaults on logEvent,
 * startTrace and endTrace apply to calls made through this interface, so callers may omit params,
 * id and attributes.
 */
package com.tornerex.analytics

import android.app.Application

interface THInsightsProvider {
    fun initialize(application: Application)
    fun logMessage(text: String, params: Map<String, Any?>?)
    fun logException(text: String, params: Map<String, Any?>?, throwable: Throwable?)
    fun setUser(userId: String?, name: String?, email: String?, isPayer: Boolean)
    fun clearUser()

    fun logEvent(name: String, params: Map<String, Any?>? = null)

    // Perf
    fun startTrace(name: String, id: Long? = null, attributes: Map<String, Any?>? = null)
    fun endTrace(name: String, id: Long? = null)
}
