/*
 * Pushes a named event with a map payload from native code to JavaScript listeners.
 */
package com.tornerex.utils

import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule

object ReactEventEmitterUtil {
    fun emitEvent(context: ReactContext?, eventName: String, data: WritableNativeMap) {
        // A null context or a missing emitter module drops the event silently.
        context?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(eventName, data)
    }
}
