/*
 * Lets JavaScript signal that its event emitter is ready. The signal reaches the current activity
 * only if it is a THBaseActivity; otherwise it is dropped without error.
 */
package com.tornerex.react

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.tornerex.THApplication
import com.tornerex.base.THBaseActivity

class EventEmitterModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "EventEmitter"
    }

    @ReactMethod
    fun ready() {
        (THApplication.getCurrentActivity() as? THBaseActivity)?.onEventEmitterReady()
    }

}
