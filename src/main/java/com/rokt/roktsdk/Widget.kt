/*
 * ExecuteRequestHandler calls bind with a fresh execute id. Bind builds a widget component on
 * Rokt.appComponent, injects the view model and lays out the background, offers and footer. From
 * then on the view model drives the view: offerChangedStatus switches the shown offer, and
 * onPlacementFinished (the PlacementViewCallBack method) empties it. Every layout change ends in
 * reportHeight, and notifyHeight passes a height on only when it differs from the last one sent.
 */
package com.rokt.roktsdk

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ViewAnimator
import com.facebook.react.uimanager.ThemedReactContext
import com.rokt.roktsdk.internal.dagger.widget.DaggerWidgetComponent
import com.rokt.roktsdk.internal.dagger.widget.WidgetModule
import com.rokt.roktsdk.internal.requestutils.PlacementViewCallBack
import com.rokt.roktsdk.internal.util.isReactNativeContext
import com.rokt.roktsdk.internal.util.measureUnspecifiedAndLayout
import com.rokt.roktsdk.internal.util.notifyReactWidgetHeightChanged
import com.rokt.roktsdk.internal.util.setBackgroundColorMap
import com.rokt.roktsdk.internal.viewmodel.RoktWidgetViewModel
import com.rokt.roktsdk.internal.views.FooterView
import com.rokt.roktsdk.internal.views.setupOfferView

/**
 * An embedded placement: empty until execute binds a placement to it, then its offers (one at a
 * time), their buttons and the footer. Inside React Native it tells JavaScript its height, which
 * the JavaScript side gives to the view's container.
 */
class Widget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), PlacementViewCallBack {

    /**
     * Set by inject in bind. Reading it before the first bind throws, which is why
     * dispatchTouchEvent checks isInitialized.
     */
    lateinit var roktWidgetViewModel: RoktWidgetViewModel

    /**
     * Last height sent, and -1 lets the first report through even when it is 0. Example: 480 is
     * sent, a second 480 is dropped, and 0 on finish is sent.
     */
    private var reportedHeight = -1
    /**
     * Cleared on each bind, so onFirstUserInteraction fires once per bound placement.
     */
    private var notifiedOfInteraction = false

    internal fun bind(executeId: String) {
        // Rokt.appComponent is lateinit, so a bind before Rokt.init throws
        // UninitializedPropertyAccessException.
        DaggerWidgetComponent.builder()
            .appComponent(Rokt.appComponent)
            .widgetModule(WidgetModule(findActivity(), executeId))
            .build()
            .inject(this)
        notifiedOfInteraction = false
        removeAllViews()
        inflate(context, R.layout.rokt_widget, this)
        findViewById<View>(R.id.widgetParent).setBackgroundColorMap(
            roktWidgetViewModel.placementBackgroundColor,
            roktWidgetViewModel.errorHandler
        )
        // With measureAllChildren off, FrameLayout skips the children that ViewAnimator sets GONE,
        // so the height follows the shown offer rather than the tallest one.
        val offers = findViewById<ViewAnimator>(R.id.offers_container).apply { setMeasureAllChildren(false) }
        roktWidgetViewModel.offerViewModels.forEach {
            offers.setupOfferView(
                R.layout.v_fullscreen_offer,
                it,
                roktWidgetViewModel.errorHandler,
                roktWidgetViewModel.linkClickHandler,
                roktWidgetViewModel.configurationChangedStatus
            )
        }
        offers.displayedChild = roktWidgetViewModel.currentOfferIndex
        findViewById<FooterView>(R.id.footerView).setViewModel(roktWidgetViewModel.footerViewModel)
        // Offers can differ in height, so each switch queues a fresh measure.
        roktWidgetViewModel.offerChangedStatus.observeForever {
            offers.displayedChild = it
            post { reportHeight() }
        }
        visibility = View.VISIBLE
        post { reportHeight() }
        roktWidgetViewModel.onWidgetLoaded()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Only the first ACTION_DOWN after a bind counts, and touches that arrive before any bind
        // are ignored.
        if (event.action == MotionEvent.ACTION_DOWN && !notifiedOfInteraction && this::roktWidgetViewModel.isInitialized) {
            notifiedOfInteraction = true
            roktWidgetViewModel.onFirstUserInteraction()
        }
        return super.dispatchTouchEvent(event)
    }

    /** The last offer was answered: the widget empties and collapses. */
    override fun onPlacementFinished() {
        removeAllViews()
        visibility = View.GONE
        // Sent directly, because reportHeight returns early once the view is GONE.
        notifyHeight(0)
        roktWidgetViewModel.sendUnloadCallback()
    }

    /** Measures the content at the current width; a new height goes to JavaScript. */
    private fun reportHeight() {
        // Stops a report that was posted before onPlacementFinished from sending the old height
        // again.
        if (visibility == View.GONE) return
        measureUnspecifiedAndLayout()
        notifyHeight(measuredHeight)
    }

    private fun notifyHeight(height: Int) {
        if (height == reportedHeight) return
        reportedHeight = height
        // Outside React Native the height is recorded, but nothing is sent.
        if (context.isReactNativeContext()) {
            notifyReactWidgetHeightChanged(context as ThemedReactContext, id, height)
        }
    }

    /**
     * Follows baseContext through the ContextWrapper chain to the first Activity, and throws if
     * the chain has none.
     */
    private fun findActivity(): Activity {
        var currentContext: Context? = context
        while (currentContext is ContextWrapper) {
            if (currentContext is Activity) return currentContext
            currentContext = currentContext.baseContext
        }
        throw IllegalStateException("A Widget must be shown in an Activity")
    }
}
