/*
 * Routes events from JavaScript to one of three handler objects, chosen by the event's "type"
 * string, and provides helpers that shape the replies. Replies use the React (error, result)
 * callback form: not handled gives (null, {handled: false}), success gives (null, {handled: true,
 * data}) and failure gives only the error message.
 */
package com.tornerex.react

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.tornerex.react.eventreceptor.MoPubModule
import com.tornerex.react.eventreceptor.PollfishModule
import com.tornerex.react.eventreceptor.TapjoyModule
import com.tornerex.utils.optString
import timber.log.Timber

class EventReceptorModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "EventReceptor"
    }

    /**
     * The companion lets the helpers be called without a module instance; when the callback is
     * null, each helper only logs.
     */
    companion object {
        fun reportNotHandled(callback: Callback?) {
            Timber.i("notHandled")
            callback?.invoke(null, WritableNativeMap().apply {
                putBoolean("handled", false)
            })
        }

        fun reportSuccess(callback: Callback?, data: WritableNativeMap = WritableNativeMap()) {
            Timber.d("handledSuccess")
            callback?.invoke(null, WritableNativeMap().apply {
                putBoolean("handled", true)
                putMap("data", data)
            })
        }

        fun reportError(callback: Callback?, errorMessage: String) {
            Timber.i("handledError")
            callback?.invoke(errorMessage)
        }
    }

    @ReactMethod
    fun send(event: ReadableMap, callback: Callback?) {
        val eventType = event.optString("type")
        Timber.d("send $eventType ${event.optString("action")}")

        // Each branch compares the type with one handler's getName(), so a type that matches none
        // of them is answered as not handled.
        when (eventType) {
            TapjoyModule.getName() -> TapjoyModule.handleEvent(event, callback)
            PollfishModule.getName() -> PollfishModule.handleEvent(event, callback)
            MoPubModule.getName() -> MoPubModule.handleAction(event, callback)
            else -> reportNotHandled(callback)
        }
    }

}
