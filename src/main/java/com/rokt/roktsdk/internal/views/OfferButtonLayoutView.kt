/*
 * Arranges an offer's positive and negative buttons in one of four layouts and binds each button's
 * style and click action from an OfferViewModel. The margin settings come from XML attributes read
 * once in init. setOfferButtonViewModel picks a layout from isButtonsStacked and
 * isPositiveButtonFirst, may widen the horizontal margins, and inflates the chosen layout into
 * this view. Only after that does it look up the buttons, so the inflation has to come first.
 * Clicks pass through a throttled wrapper that runs in the view model's coroutine scope.
 */
package com.rokt.roktsdk.internal.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import androidx.lifecycle.viewModelScope
import com.rokt.roktsdk.R
import com.rokt.roktsdk.internal.util.setButtonStyle
import com.rokt.roktsdk.internal.util.throttleFirst
import com.rokt.roktsdk.internal.viewmodel.OfferViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KFunction

internal class OfferButtonLayoutView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    // Margins as first laid out, before any additional horizontal margin is added
    private val initialMarginStart: Int by lazy { (layoutParams as LayoutParams).marginStart }
    private val initialMarginEnd: Int by lazy { (layoutParams as LayoutParams).marginEnd }

    private val shouldAddHorizontalMargins: Boolean
    private val additionalHorizontalMargin: Int

    init {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.OfferButtonLayoutView,
            0, 0
        )
        shouldAddHorizontalMargins =
            typedArray.getBoolean(R.styleable.OfferButtonLayoutView_addHorizontalMargins, false)
        // The dimension is converted to whole pixels and defaults to 0, so turning on the flag
        // without a size leaves the margins unchanged.
        additionalHorizontalMargin = typedArray.getDimensionPixelOffset(
            R.styleable.OfferButtonLayoutView_additionalHorizontalMargin,
            0
        )
        // The TypedArray has to be recycled once its values have been copied into the fields.
        typedArray.recycle()
    }

    fun setOfferButtonViewModel(offerViewModel: OfferViewModel) {
        useProperLayoutForLayoutCode(
            offerViewModel.isPositiveButtonFirst,
            offerViewModel.isButtonsStacked
        )

        findViewById<Button>(R.id.positive_button).apply {
            setClickListenerThrottled(
                this,
                offerViewModel.viewModelScope,
                offerViewModel::onPositiveClicked
            )
            setButtonStyle(
                this,
                offerViewModel.offerViewData.positiveButton,
                offerViewModel.errorHandler
            )
        }

        findViewById<Button>(R.id.negative_button).apply {
            setClickListenerThrottled(
                this,
                offerViewModel.viewModelScope,
                offerViewModel::onNegativeClicked
            )
            setButtonStyle(
                this,
                offerViewModel.offerViewData.negativeButton,
                offerViewModel.errorHandler
            )
        }
    }

    private fun setClickListenerThrottled(
        button: Button,
        scope: CoroutineScope,
        function: KFunction<Unit>
    ) {
        // The wrapper is built once per binding and shared by every click on this button, so its
        // throttling state carries across clicks instead of restarting on each one.
        val throttledFunction = throttleFirst(scope = scope, function = function)
        button.setOnClickListener { throttledFunction() }
    }

    private fun useProperLayoutForLayoutCode(positiveButtonFirst: Boolean, buttonsStacked: Boolean) {
        // The order matters: stacked together with positive-first is checked before stacked alone,
        // so the two later branches only ever see unstacked buttons.
        when {
            buttonsStacked && positiveButtonFirst -> useVerticalLayoutWithPositiveTop()
            buttonsStacked -> useVerticalLayoutWithNegativeTop()
            positiveButtonFirst -> useHorizontalLayoutWithPositiveLeft()
            else -> useHorizontalLayoutWithNegativeLeft()
        }
    }

    private fun useHorizontalLayoutWithPositiveLeft() {
        applyMarginParams()
        inflate(context, R.layout.v_buttons_horizontal_positive_left, this)
    }

    private fun useHorizontalLayoutWithNegativeLeft() {
        applyMarginParams()
        inflate(context, R.layout.v_buttons_horizontal_negative_left, this)
    }

    private fun useVerticalLayoutWithPositiveTop() {
        applyMarginParams()
        inflate(context, R.layout.v_buttons_vertical_positive_top, this)
    }

    private fun useVerticalLayoutWithNegativeTop() {
        applyMarginParams()
        inflate(context, R.layout.v_buttons_vertical_negative_top, this)
    }

    private fun applyMarginParams() {
        // Assigning layoutParams back makes the new margins take effect. When the flag is false,
        // the margins are left as they are.
        if (shouldAddHorizontalMargins) {
            (layoutParams as LayoutParams).apply {
                marginStart = initialMarginStart + additionalHorizontalMargin
                marginEnd = initialMarginEnd + additionalHorizontalMargin
            }.run { layoutParams = this }
        }
    }
}
