/*
 * Holds the state of one placement on screen and builds an OfferViewModel for each offer. Each
 * offer's buttons call back into onPositive or onNegative, which post an engagement event for that
 * offer's instance guid; a positive answer also opens the button's url. showNextOffer then either
 * advances currentOfferIndex and publishes it through offerChangedStatus, or, on the last offer,
 * tells the placement view callback the placement is finished. Load, first interaction and finish
 * post events for the placement id, and load and unload also reach the host's event callback.
 */
package com.rokt.roktsdk.internal.viewmodel

import android.view.View
import androidx.lifecycle.MutableLiveData
import com.rokt.roktsdk.Rokt
import com.rokt.roktsdk.internal.requestutils.DiagnosticsRequestHandler
import com.rokt.roktsdk.internal.requestutils.EventType
import com.rokt.roktsdk.internal.requestutils.PlacementViewCallBack
import com.rokt.roktsdk.internal.requestutils.WidgetEventHandler
import com.rokt.roktsdk.internal.util.Constants
import com.rokt.roktsdk.internal.util.NavigationManager
import com.rokt.roktsdk.internal.util.ViewErrorHandler
import com.rokt.roktsdk.internal.viewdata.OfferViewData
import com.rokt.roktsdk.internal.viewdata.PlacementViewData
import javax.inject.Inject

/**
 * A placement as its view shows it: one offer at a time; an answer (positive, whose link opens,
 * or negative) moves to the next offer, and after the last the view is told the placement is
 * finished. Each step is sent to the server as an event of the placement's session.
 */
class RoktWidgetViewModel @Inject constructor(
    private val placementViewData: PlacementViewData,
    val footerViewModel: FooterViewModel,
    private val viewErrorHandler: ViewErrorHandler,
    private val eventHandler: WidgetEventHandler,
    diagnosticsRequestHandler: DiagnosticsRequestHandler,
    private val placementViewCallBack: PlacementViewCallBack,
    private val navigationManager: NavigationManager,
    private val roktEventCallback: Rokt.RoktEventCallback
) {
    val errorHandler: (Constants.DiagnosticsErrorType, Exception) -> Unit =
        { type, e -> viewErrorHandler.handleError(type, e) }

    /** The index of the offer to show next. */
    val offerChangedStatus = MutableLiveData<Int>()
    val configurationChangedStatus = MutableLiveData<Boolean>()
    /**
     * Starts at the first offer. Only showNextOffer moves it, one step at a time, and never past
     * the last index.
     */
    var currentOfferIndex = 0

    val placementBackgroundColor: Map<String, String>?
        get() = placementViewData.backgroundColor

    val titleViewData = placementViewData.titleViewData

    /** For links in an offer's text. */
    val linkClickHandler: (String) -> Unit = { navigationManager.openLink(it) }

    /**
     * Each offer's lambdas capture that offer, so an answer is reported for the offer it came from
     * rather than for whatever index is current.
     */
    val offerViewModels: List<OfferViewModel> = placementViewData.offers.map { offer ->
        OfferViewModel(offer, errorHandler, { onPositive(offer) }, { onNegative(offer) })
    }

    fun closeButtonCircleVisibility(): Int =
        if (titleViewData?.closeButtonCircleColor != null) View.VISIBLE else View.GONE

    fun onConfigurationChanged() {
        configurationChangedStatus.value = true
    }

    fun onWidgetLoaded() {
        eventHandler.postEvent(EventType.IMPRESSION, placementViewData.placementId)
        roktEventCallback.onLoad()
    }

    fun onFirstUserInteraction() {
        eventHandler.postEvent(EventType.INTERACTION, placementViewData.placementId)
    }

    fun onFinish() {
        eventHandler.postEvent(EventType.DISMISSAL, placementViewData.placementId)
    }

    fun sendUnloadCallback() {
        roktEventCallback.onUnload(Rokt.UnloadReason.FINISHED)
    }

    private fun onPositive(offer: OfferViewData) {
        eventHandler.postEvent(EventType.POSITIVE_ENGAGEMENT, offer.instanceGuid)
        offer.positiveButton.url?.let { navigationManager.openLink(it) }
        showNextOffer()
    }

    private fun onNegative(offer: OfferViewData) {
        eventHandler.postEvent(EventType.NEGATIVE_ENGAGEMENT, offer.instanceGuid)
        showNextOffer()
    }

    private fun showNextOffer() {
        // Example: with 3 offers, answers at index 0 and 1 move to 1 and 2, and an answer at index
        // 2 finishes the placement. With one offer, the first answer finishes it.
        if (currentOfferIndex < offerViewModels.size - 1) {
            currentOfferIndex++
            offerChangedStatus.value = currentOfferIndex
        } else {
            placementViewCallBack.onPlacementFinished()
        }
    }
}
