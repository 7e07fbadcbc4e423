/*
 * Declares the widget-scoped subcomponent that injects the widget, overlay activity and link
 * activity, combining WidgetModule's per-placement bindings with what GlobalSharedComponent
 * exposes.
 */
package com.rokt.roktsdk.internal.dagger.widget

import com.rokt.roktsdk.Widget
import com.rokt.roktsdk.internal.dagger.singleton.GlobalSharedComponent
import com.rokt.roktsdk.internal.linkscreen.LinkActivity
import com.rokt.roktsdk.internal.overlay.OverlayActivity
import dagger.Subcomponent

@WidgetScope
@Subcomponent(modules = [WidgetModule::class])
internal interface WidgetComponent : GlobalSharedComponent {

    fun inject(widget: Widget)
    fun inject(overlayActivity: OverlayActivity)
    fun inject(activity: LinkActivity)
}
