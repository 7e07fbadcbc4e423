/*
 * Reports native widget size changes to React Native and re-runs layout for native views. Height
 * and margin changes are packed into string maps and emitted as events to the JS view with the
 * given id. Two View extensions re-measure and re-lay out a view within its current bounds.
 * Emitting events needs a ThemedReactContext, which isReactNativeContext checks for.
 */
package com.rokt.roktsdk.internal.util

import android.content.Context
import android.view.View

import com.facebook.react.bridge.Arguments
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter

internal fun Context.isReactNativeContext() = this is ThemedReactContext

/**
 * Update field of interface in javascript so the widget container in React Native can resize.
 */
internal fun notifyReactWidgetHeightChanged(reactContext: ThemedReactContext, viewId: Int, height: Int) {
    val event = Arguments.createMap().apply {
        // Height passes through pxToDp first, unlike the margins, which are sent unconverted.
        this.putString(RN_FIELD_HEIGHT, pxToDp(height).toString())
    }
    // The event goes to the JS component registered under viewId, so a stale or wrong id reaches
    // no widget.
    reactContext.getJSModule(RCTEventEmitter::class.java)
        .receiveEvent(viewId, RN_EVENT_HEIGHT_CHANGED, event)
}

/**
 * Update field of interface in javascript so the widget container in React Native can adjust margin.
 */
internal fun notifyReactWidgetMarginChanged(
    reactContext: ThemedReactContext,
    viewId: Int,
    left: Int,
    top: Int,
    right: Int,
    bottom: Int
) {
    val event = Arguments.createMap().apply {
        putString(RN_FIELD_TOP, top.toString())
        putString(RN_FIELD_LEFT, left.toString())
        putString(RN_FIELD_RIGHT, right.toString())
        putString(RN_FIELD_BOTTOM, bottom.toString())
    }
    reactContext.getJSModule(RCTEventEmitter::class.java)
        .receiveEvent(viewId, RN_EVENT_MARGIN_CHANGED, event)
}

/**
 * Measures with EXACTLY specs at the current laid-out width and height, so the view keeps its
 * size, then lays it out again at the same position.
 */
internal fun View.measureExactlyAndLayout() {
    measure(
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
    )
    layout(left, top, right, bottom)
}

/**
 * Keeps the last measured width but measures height without a limit, so the view can report its
 * content height; layout reuses the old left, top, right and bottom, so the new height shows only
 * in measuredHeight.
 */
internal fun View.measureUnspecifiedAndLayout() {
    measure(
        View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.UNSPECIFIED)
    )
    layout(left, top, right, bottom)
}

/**
 * These field and event names must match exactly what the JavaScript side listens for.
 */
internal const val RN_FIELD_HEIGHT = "height"
internal const val RN_FIELD_TOP = "marginTop"
internal const val RN_FIELD_LEFT = "marginLeft"
internal const val RN_FIELD_RIGHT = "marginRight"
internal const val RN_FIELD_BOTTOM = "marginBottom"
internal const val RN_EVENT_HEIGHT_CHANGED = "onWidgetHeightChanged"
internal const val RN_EVENT_MARGIN_CHANGED = "onWidgetMarginChanged"
