/*
 * Forwards init and execute to the injected request handlers. All four lateinit fields must be set
 * first; calling init or execute earlier throws UninitializedPropertyAccessException. The observer
 * and repository fields are not read in this class.
 */
package com.rokt.roktsdk.internal.widget

import com.rokt.roktsdk.Rokt
import com.rokt.roktsdk.Widget
import com.rokt.roktsdk.internal.requestutils.ExecuteRequestHandler
import com.rokt.roktsdk.internal.requestutils.InitRequestHandler
import java.lang.ref.WeakReference

/** What Rokt does, with the handlers the app component injects. */
class RoktImplementation {
    lateinit var activityObserver: ActivityObserver
    lateinit var initRequestHandler: InitRequestHandler
    lateinit var executeRequestHandler: ExecuteRequestHandler
    lateinit var applicationStateRepository: ApplicationStateRepository

    fun init() {
        initRequestHandler.init()
    }

    fun execute(
        viewName: String,
        attributes: Map<String, String>,
        placeholders: Map<String, WeakReference<Widget>>,
        callback: Rokt.RoktEventCallback
    ) {
        executeRequestHandler.execute(viewName, attributes, placeholders, callback)
    }
}
