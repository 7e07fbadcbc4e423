/*
 * Registers native modules with React Native: each createNativeModules call builds new instances
 * of six modules with the given context, in the listed order.
 */
package com.tornerex.react

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import java.util.Collections

class THReactPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return arrayListOf(CheckoutModule(reactContext),
                           AnalyticsModule(reactContext),
                           NavigationModule(reactContext),
                           EventEmitterModule(reactContext),
                           EventReceptorModule(reactContext),
                           AuthenticationModule(reactContext))
    }

    /**
     * No custom native views are exposed to JavaScript from this package.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> {
        return Collections.emptyList()
    }
}
