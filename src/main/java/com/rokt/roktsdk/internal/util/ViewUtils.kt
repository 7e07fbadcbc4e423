/*
 * Applies server styling to Android views and throttles clicks. Each colour setter stops at once
 * on a null map. Otherwise it resolves the map with colorOf inside styled, which reports any
 * exception to the caller's handler as VIEW and lets the next styling step still run.
 */
package com.rokt.roktsdk.internal.util

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import com.rokt.roktsdk.internal.viewdata.ButtonViewData
import com.rokt.roktsdk.internal.viewdata.TextStyleViewData
import kotlin.math.roundToInt
import kotlin.reflect.KFunction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/*
 * Styling from the server's view data. A colour map is {"light": "#RRGGBB", "dark": ...}: the
 * dark colour (else the light one) in night mode. A colour that can't be read leaves the view as
 * it is and goes to the error handler.
 */

private const val LIGHT = "light"
private const val DARK = "dark"
private const val THROTTLE_MILLIS = 1000L

/**
 * Only UI_MODE_NIGHT_YES counts as dark; NO and UNDEFINED both give the light colour.
 */
val Context.isDarkModeActive: Boolean
    get() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

@Suppress("UNUSED_PARAMETER")
fun getDefaultBackgroundColorMap(context: Context): Map<String, String> = mapOf(LIGHT to "#FFFFFF", DARK to "#202124")

@Suppress("UNUSED_PARAMETER")
fun getDefaultForegroundColorMap(context: Context): Map<String, String> = mapOf(LIGHT to "#202124", DARK to "#FFFFFF")

private fun Context.colorOf(colorMap: Map<String, String>): Int {
    // In dark mode, {"light": "#FFFFFF"} with no dark key gives "#FFFFFF". In light mode the dark
    // key is never read.
    val color = (if (isDarkModeActive) colorMap[DARK] else null) ?: colorMap[LIGHT]
    // A map with neither key, such as an empty map, throws here. Color.parseColor also throws on a
    // string it cannot read, and styled catches both.
    return Color.parseColor(color ?: throw IllegalArgumentException("No colour in $colorMap"))
}

/**
 * Because this is inline, apply runs in the caller. Only Exception is caught, not Error, and it is
 * reported rather than rethrown.
 */
private inline fun styled(
    errorHandler: (Constants.DiagnosticsErrorType, Exception) -> Unit,
    apply: () -> Unit
) {
    try {
        apply()
    } catch (e: Exception) {
        errorHandler(Constants.DiagnosticsErrorType.VIEW, e)
    }
}

fun View.setBackgroundColorMap(
    colorMap: Map<String, String>?,
    errorHandler: (Constants.DiagnosticsErrorType, Exception) -> Unit
) {
    // A null map is not an error: the view keeps its background and nothing is reported.
    colorMap ?: return
    styled(errorHandler) { setBackgroundColor(context.colorOf(colorMap)) }
}

/**
 * Without this name, this function and the extension above would compile to the same static
 * signature and clash.
 */
@JvmName("setViewBackgroundColorMap")
fun setBackgroundColorMap(
    view: View,
    colorMap: Map<String, String>?,
    errorHandler: (Constants.DiagnosticsErrorType, Exception) -> Unit
) = view.setBackgroundColorMap(colorMap, errorHandler)

fun setTextColor(
    textView: TextView,
    colorMap: Map<String, String>?,
    errorHandler: (Constants.DiagnosticsErrorType, Exception) -> Unit
) {
    colorMap ?: return
    styled(errorHandler) { textView.setTextColor(textView.context.colorOf(colorMap)) }
}

fun ImageView.setTintColor(
    colorMap: Map<String, String>?,
    errorHandler: (Constants.DiagnosticsErrorType, Exception) -> Unit
) {
    colorMap ?: return
    styled(errorHandler) { ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(context.colorOf(colorMap))) }
}

@JvmName("setImageViewTintColor")
fun setTintColor(
    imageView: ImageView,
    colorMap: Map<String, String>?,
    errorHandler: (Constants.DiagnosticsErrorType, Exception) -> Unit
) = imageView.setTintColor(colorMap, errorHandler)

/**
 * Delegates with evenIfHidden set to false, so this form skips a view that is INVISIBLE or GONE.
 */
fun TextView.setTextStyleViewData(
    style: TextStyleViewData?,
    errorHandler: (Constants.DiagnosticsErrorType, Exception) -> Unit
) = setTextStyleViewData(this, style, errorHandler)

/** A hidden view is left unstyled unless evenIfHidden. */
fun setTextStyleViewData(
    textView: TextView,
    style: TextStyleViewData?,
    errorHandler: (Constants.DiagnosticsErrorType, Exception) -> Unit,
    evenIfHidden: Boolean = false
) {
    if (style == null || (!evenIfHidden && textView.visibility != View.VISIBLE)) return
    setTextColor(textView, style.textColor, errorHandler)
    // The textSize setter takes scaled pixels (sp); a null size keeps the current one.
    style.fontSize?.let { textView.textSize = it }
    // Bold only adds: false leaves the typeface as it is, so an already bold view stays bold.
    if (style.bold) {
        textView.setTypeface(textView.typeface, Typeface.BOLD)
    }
}

fun setButtonStyle(
    button: Button,
    buttonViewData: ButtonViewData,
    errorHandler: (Constants.DiagnosticsErrorType, Exception) -> Unit
) {
    button.text = buttonViewData.text
    setTextColor(button, buttonViewData.textColor, errorHandler)
    button.setBackgroundColorMap(buttonViewData.backgroundColor, errorHandler)
}

/**
 * The returned function calls function, then ignores further calls for a second (a double tap
 * answers an offer once).
 */
@Suppress("UNCHECKED_CAST")
fun throttleFirst(scope: CoroutineScope, function: KFunction<Unit>): () -> Unit {
    // Each returned function has its own flag, so two wrapped buttons throttle independently.
    var throttled = false
    // function must take no arguments, because it is called through a cast to () -> Unit.
    return {
        if (!throttled) {
            throttled = true
            (function as () -> Unit)()
            scope.launch {
                // With taps at 0, 400 and 1200 ms, the first and third run and the second is
                // dropped.
                delay(THROTTLE_MILLIS)
                throttled = false
            }
        }
    }
}

/** Pixels of this display to density-independent pixels. */
fun pxToDp(px: Int): Int = (px / Resources.getSystem().displayMetrics.density).roundToInt()
