package com.rokt.roktsdk.internal.dagger.widget

import javax.inject.Scope

/**
 * One instance per widget component: a Widget, OverlayActivity or LinkActivity and what it shows.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class WidgetScope
