/*
 * Hosts a full-screen overlay that shows offers one at a time in a ViewAnimator, with a title bar
 * and footer styled from an injected RoktWidgetViewModel. onCreate injects the view model through
 * a Dagger component built with the execute id from the launching intent, then inflates the
 * subclass layout and builds the title, offer and footer views. After that, the view model's
 * status values drive offer switching and restyling. Lifecycle hooks pass load, first-interaction,
 * finish and unload events to the view model. The flags guarding the one-time events, and the
 * current offer index, are kept in the saved instance state so they survive recreation.
 */
package com.rokt.roktsdk.internal.overlay

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import com.rokt.roktsdk.R
import com.rokt.roktsdk.Rokt
import com.rokt.roktsdk.internal.dagger.widget.DaggerWidgetComponent
import com.rokt.roktsdk.internal.dagger.widget.WidgetModule
import com.rokt.roktsdk.internal.util.setBackgroundColorMap
import com.rokt.roktsdk.internal.util.setTextStyleViewData
import com.rokt.roktsdk.internal.util.setTintColor
import com.rokt.roktsdk.internal.viewmodel.RoktWidgetViewModel
import com.rokt.roktsdk.internal.views.FooterView
import com.rokt.roktsdk.internal.views.setupOfferView

abstract class OverlayActivity : AppCompatActivity() {
    companion object {
        const val EXECUTE_ID_KEY = "EXECUTE_ID"
        private const val KEY_CURRENT_OFFER_INDEX = "OfferIndex"
        private const val KEY_NOTIFIED_WIDGET_SHOW = "NotifiedWidgetShow"
        private const val KEY_NOTIFIED_WIDGET_INTERACTION = "NotifiedWidgetInteraction"
    }

    /**
     * Supplied by subclasses; every id looked up below must exist in this layout, because the
     * findViewById results are used directly.
     */
    abstract val layoutResource: Int

    /**
     * Assigned by the Dagger inject call in onCreate; reading it earlier throws, which is why
     * onConfigurationChanged checks isInitialized.
     */
    lateinit var roktWidgetViewModel: RoktWidgetViewModel

    /**
     * Resolved on first use, which is when WidgetModule is built in onCreate; a missing extra
     * yields an empty string.
     */
    private val executeId: String by lazy { intent.getStringExtra(EXECUTE_ID_KEY) ?: "" }

    /**
     * Limits onWidgetLoaded and onFirstUserInteraction to one call per screen, even across
     * recreation, since both flags are saved and restored.
     */
    private var alreadyNotifiedOfWidgetShow = false
    private var alreadyNotifiedOfFirstUserInteraction = false

    override fun onCreate(bundle: Bundle?) {
        // Enabled before super.onCreate and before any layout inflation, so vector resources in
        // the layout can load.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(bundle)
        // Injection has to come before setContentView and setupView, because every setup step
        // reads roktWidgetViewModel.
        DaggerWidgetComponent
            .builder()
            .appComponent(Rokt.appComponent)
            .widgetModule(WidgetModule(this, executeId))
            .build()
            .inject(this)
        setContentView(layoutResource)
        setupView()

        // Each offerChangedStatus emission advances the animator by one child, using the fade
        // animations set in setupView.
        roktWidgetViewModel.offerChangedStatus.observeForever { findViewById<ViewAnimator>(R.id.offers_container).showNext() }
        // The subclass reacts first, then the background, title and footer are styled again; offer
        // views get the same status object through setupOfferView.
        roktWidgetViewModel.configurationChangedStatus.observeForever {
            onConfigurationChange()
            setupModuleBackground()
            setupTitleView()
            setupFooterView()
        }
    }

    abstract fun onConfigurationChange()

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The view model may not be injected yet when the configuration changes
        if (this::roktWidgetViewModel.isInitialized) {
            roktWidgetViewModel.onConfigurationChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume runs on every return to the foreground; the flag sends the load notice only the
        // first time.
        if (!alreadyNotifiedOfWidgetShow) {
            roktWidgetViewModel.onWidgetLoaded()
            alreadyNotifiedOfWidgetShow = true
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt(KEY_CURRENT_OFFER_INDEX, roktWidgetViewModel.currentOfferIndex)
        outState.putBoolean(KEY_NOTIFIED_WIDGET_SHOW, alreadyNotifiedOfWidgetShow)
        outState.putBoolean(KEY_NOTIFIED_WIDGET_INTERACTION, alreadyNotifiedOfFirstUserInteraction)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // Missing keys fall back to index 0 and unset flags. This runs after onCreate, so the view
        // model and views already exist.
        roktWidgetViewModel.currentOfferIndex = savedInstanceState.getInt(KEY_CURRENT_OFFER_INDEX, 0)
        alreadyNotifiedOfWidgetShow = savedInstanceState.getBoolean(KEY_NOTIFIED_WIDGET_SHOW, false)
        alreadyNotifiedOfFirstUserInteraction = savedInstanceState.getBoolean(KEY_NOTIFIED_WIDGET_INTERACTION, false)

        val offersContainer: ViewAnimator = findViewById(R.id.offers_container)
        // Jumps straight to the saved offer, so the animator child order must match the view
        // model's offer order.
        offersContainer.displayedChild = roktWidgetViewModel.currentOfferIndex
    }

    override fun finish() {
        // isFinishing is false only on the first finish call, so onFinish is reported once even if
        // the close button is tapped twice.
        if (!isFinishing) roktWidgetViewModel.onFinish()
        super.finish()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()

        if (!alreadyNotifiedOfFirstUserInteraction) {
            roktWidgetViewModel.onFirstUserInteraction()
            alreadyNotifiedOfFirstUserInteraction = true
        }
    }

    override fun onDestroy() {
        // Unload is sent only when the activity is really finishing, not when it is destroyed for
        // recreation such as rotation.
        if (isFinishing) {
            roktWidgetViewModel.sendUnloadCallback()
        }

        super.onDestroy()
    }

    private fun setupView() {
        setupModuleBackground()

        findViewById<ViewAnimator>(R.id.offers_container).apply {
            inAnimation = AnimationUtils.loadAnimation(this@OverlayActivity, R.anim.offer_fade_in)
            outAnimation = AnimationUtils.loadAnimation(this@OverlayActivity, R.anim.offer_fade_out)
            // The first offer appears without fading in. Not measuring all children lets the
            // animator size itself to the offer being shown, because hidden children are gone.
            setAnimateFirstView(false)
            setMeasureAllChildren(false)
        }

        findViewById<Toolbar>(R.id.toolbar).also { toolbar ->
            setSupportActionBar(toolbar)
        }

        setupTitleView()
        setupOfferViews()
        setupFooterView()
    }

    private fun setupModuleBackground() {
        findViewById<View>(R.id.widgetParent).setBackgroundColorMap(
            roktWidgetViewModel.placementBackgroundColor,
            roktWidgetViewModel.errorHandler,
        )
    }

    private fun setupFooterView() {
        findViewById<FooterView>(R.id.footerView).setViewModel(roktWidgetViewModel.footerViewModel)
    }

    private fun setupTitleView() {
        // With no titleViewData, the title bar keeps its layout defaults and the close button gets
        // no click listener.
        roktWidgetViewModel.titleViewData?.let { titleViewData ->
            findViewById<View>(R.id.toolbarContainer).setBackgroundColorMap(
                titleViewData.backgroundColor,
                roktWidgetViewModel.errorHandler,
            )
            findViewById<ImageView>(R.id.imgCloseButtonBackground).apply {
                visibility = roktWidgetViewModel.closeButtonCircleVisibility()
                setTintColor(
                    titleViewData.closeButtonCircleColor,
                    roktWidgetViewModel.errorHandler,
                )
            }
            findViewById<ImageView>(R.id.close).apply {
                // Closing goes through finish(), so the view model's onFinish is reported.
                setOnClickListener { finish() }
                setTintColor(titleViewData.closeButtonColor, roktWidgetViewModel.errorHandler)
            }
            findViewById<TextView>(R.id.toolbarTitle).apply {
                setTextStyleViewData(
                    titleViewData.textStyleViewData,
                    roktWidgetViewModel.errorHandler,
                )
                // Title text is parsed as HTML in legacy mode with no image getter or tag handler,
                // so inline tags become text styling.
                text = HtmlCompat.fromHtml(titleViewData.text, HtmlCompat.FROM_HTML_MODE_LEGACY, null, null)
            }
        }
    }

    private fun setupOfferViews() {
        val offersContainer = findViewById<ViewAnimator>(R.id.offers_container)
        // Offer views are set up in the view model's list order, which is the order the saved
        // currentOfferIndex refers to.
        roktWidgetViewModel.offerViewModels.forEach {
            offersContainer.setupOfferView(
                R.layout.v_fullscreen_offer,
                it,
                roktWidgetViewModel.errorHandler,
                roktWidgetViewModel.linkClickHandler,
                roktWidgetViewModel.configurationChangedStatus,
            )
        }
    }
}
