/*
 * The @Singleton graph that Rokt.init builds from AppModule and NetworkModule; it fills
 * RoktImplementation's injected fields.
 */
package com.rokt.roktsdk.internal.dagger.singleton

import com.rokt.roktsdk.internal.widget.RoktImplementation
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class, NetworkModule::class])
interface AppComponent : GlobalSharedComponent {

    fun inject(roktImplementation: RoktImplementation)
}
