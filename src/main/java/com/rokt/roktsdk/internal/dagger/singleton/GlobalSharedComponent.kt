/*
 * Provision methods only. A component that declares AppComponent as its dependency, as the widget
 * components in Widget.bind and LinkActivity do, can obtain these nine types from it. Anything not
 * listed here is out of such a component's reach, even when AppModule or NetworkModule provides
 * it.
 */
package com.rokt.roktsdk.internal.dagger.singleton

import android.content.Context
import com.rokt.roktsdk.internal.api.RoktAPI
import com.rokt.roktsdk.internal.requestutils.DiagnosticsRequestHandler
import com.rokt.roktsdk.internal.requestutils.EventRequestHandler
import com.rokt.roktsdk.internal.requestutils.SchedulerProvider
import com.rokt.roktsdk.internal.util.Logger
import com.rokt.roktsdk.internal.util.PreferenceUtil
import com.rokt.roktsdk.internal.widget.ApplicationStateRepository

/**
 * The app-wide bindings that a widget component reads from the app component.
 */
interface GlobalSharedComponent {
    fun roktApi(): RoktAPI
    fun context(): Context
    fun getLogger(): Logger
    fun getRoktAppConfig(): RoktAppConfig
    fun getPreferenceUtil(): PreferenceUtil
    fun getApplicationStateBagRepository(): ApplicationStateRepository
    fun getDiagnosticRequestHandler(): DiagnosticsRequestHandler
    fun getEventRequestHandler(): EventRequestHandler
    fun getSchedulerProvider(): SchedulerProvider
}
