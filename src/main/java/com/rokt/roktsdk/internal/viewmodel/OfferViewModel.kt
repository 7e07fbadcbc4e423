/*
 * Wraps one offer for its view. It exposes the offer's data and button layout flags, and forwards
 * each button click to the positive or negative action it was built with, which
 * RoktWidgetViewModel supplies.
 */
package com.rokt.roktsdk.internal.viewmodel

import androidx.lifecycle.ViewModel
import com.rokt.roktsdk.internal.util.Constants
import com.rokt.roktsdk.internal.viewdata.OfferViewData

/** One offer of a placement; its answers go to the placement's view model. */
class OfferViewModel(
    val offerViewData: OfferViewData,
    val errorHandler: (Constants.DiagnosticsErrorType, Exception) -> Unit,
    private val positiveAction: () -> Unit,
    private val negativeAction: () -> Unit
) : ViewModel() {

    val isPositiveButtonFirst: Boolean
        get() = offerViewData.positiveButtonFirst

    val isButtonsStacked: Boolean
        get() = offerViewData.buttonsStacked

    fun onPositiveClicked() {
        positiveAction()
    }

    fun onNegativeClicked() {
        negativeAction()
    }
}
