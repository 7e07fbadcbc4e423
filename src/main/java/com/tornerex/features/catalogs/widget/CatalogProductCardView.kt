package com.tornerex.features.catalogs.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.cardview.widget.CardView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.tornerex.R
import com.tornerex.exceptions.ProductWithoutPriceException
import com.tornerex.features.catalogs.event.OnDealEnded
import com.tornerex.features.lots.LotCardOnClickListener
import com.tornerex.features.lots.timer.TimedDealTimer
import com.tornerex.features.slots.widget.ProductRatingView
import com.tornerex.features.slots.widget.THImageView
import com.tornerex.models.catalogs.Catalog
import com.tornerex.utils.AnalyticsUtil
import com.tornerex.utils.DateTimeUtil
import com.tornerex.utils.ImageUtils

import java.util.concurrent.TimeUnit

import me.grantland.widget.AutofitTextView

import org.greenrobot.eventbus.EventBus

class CatalogProductCardView(context: Context) : CardView(context) {
    private var product: Catalog.Product? = null
    private var countDownTimer: CountDownTimer? = null
    private var active = false
    private var imageLaidOut = false

    private var imageUrl: String? = null

    var lotCardClickListener: LotCardOnClickListener? = null

    /**
     * Each card has its own runnable instance, so removeCallbacks on this card's view only drops
     * this card's pending post.
     */
    private val dealEndedRunnable = Runnable {
        EventBus.getDefault().post(OnDealEnded())
    }

    /**
     * Initializes the card, layout and click event listeners.
     */
    init {
        radius = resources.getDimension(R.dimen.corner_radius)
        useCompatPadding = true

        LayoutInflater.from(context).inflate(R.layout.view_catalog_product_card, this, true)

        // Starts the listening to view click events
        this.setOnClickListener { dispatchCardClick() }
        findViewById<Button>(R.id.buyNowBtn).setOnClickListener { dispatchBuyNowClick() }
        findViewById<Button>(R.id.reminderBtn).setOnClickListener { dispatchReminderClick() }
    }

    /**
     * Binds the data into the views.
     */
    fun bind(product: Catalog.Product, active: Boolean) {
        // The active flag must be stored before bindDealEnds runs, because resumeTimer reads it to
        // decide whether to start the countdown.
        this.product = product
        this.active = active

        loadImage(product)
        bindBadge(product)
        bindPrice(product)
        bindRating(product)
        bindActions(product)
        bindDiscount(product)
        bindSoldCount(product)
        bindDealEnds(product)
        bindClaimed(product)
    }

    /**
     * This only redraws; it does not rebind the product or restart the timer.
     */
    fun refresh() {
        invalidate()
    }

    /**
     * Dispatches a cardClick.
     */
    private fun dispatchCardClick() {
        // Before the first bind, product is null, so the listener receives a null lot.
        lotCardClickListener?.onCardClicked(null, product?.toLot())
    }

    /**
     * Dispatches a buyNowClick.
     */
    private fun dispatchBuyNowClick() {
        lotCardClickListener?.onBuyNowClicked(null, null, product?.toLot())
    }

    /**
     * Dispatches a reminderClick.
     */
    private fun dispatchReminderClick() {
        lotCardClickListener?.onReminderClicked(null, null, product?.toLot())
    }

    /**
     * Binds the badge view.
     */
    private fun bindBadge(product: Catalog.Product) {
        val badgeTxt = product.badge
        val badgeColor = product.badgeColor

        if (badgeTxt.isNullOrEmpty()) {
            findViewById<AutofitTextView>(R.id.badgeTxt).visibility = View.GONE
        } else {
            findViewById<AutofitTextView>(R.id.badgeTxt).text = badgeTxt
            findViewById<AutofitTextView>(R.id.badgeTxt).visibility = View.VISIBLE

            // A badge with text but no color falls back to the resource color.
            if (badgeColor.isNullOrEmpty()) {
                findViewById<AutofitTextView>(R.id.badgeTxt)
                        .setBackgroundColor(ContextCompat.getColor(context, R.color.badge_default_background))
            } else {
                // badgeColor must be a string that Color.parseColor accepts, such as "#RRGGBB".
                // Any other value throws IllegalArgumentException.
                findViewById<AutofitTextView>(R.id.badgeTxt).setBackgroundColor(Color.parseColor(badgeColor))
            }
        }
    }

    /**
     * Binds the price view by using a SpannableStringBuilder.
     */
    private fun bindPrice(product: Catalog.Product) {
        val priceSbd = SpannableStringBuilder()

        // A missing price is reported but not fatal. The card then shows only the retail price,
        // and the bold span has zero length.
        if (product.price.isNullOrEmpty()) {
            AnalyticsUtil.logException(ProductWithoutPriceException("LotId: ${product.lotId}"))
        } else {
            priceSbd.append(product.price)
        }

        if (!product.retailPrice.isNullOrEmpty()) {
            if (priceSbd.isNotEmpty()) {
                priceSbd.append(" ")
            }
            priceSbd.append(product.retailPrice)

            // For a price of "$10" and a retail price of "$25", the text is "$10 $25". start is 4
            // and end is 7, so the bold span covers "$10 " and the remaining spans cover "$25".
            val end = priceSbd.length
            val start = end - product.retailPrice!!.length

            // Determines the font color for the retail price.
            priceSbd.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.deal_claimed_text)),
                    start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // Determines the font size for the retail price.
            priceSbd.setSpan(
                    RelativeSizeSpan(0.65f),
                    start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // Applies bold to the price and not to the retail price.
            priceSbd.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // Adds the Strikethrough span to the retail price.
            priceSbd.setSpan(
                    StrikethroughSpan(),
                    start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        findViewById<TextView>(R.id.priceTxt).text = priceSbd
        findViewById<TextView>(R.id.priceTxt).requestLayout()
    }

    /**
     * Loads the image provided.
     */
    private fun loadImage(product: Catalog.Product) {
        // Before the first layout pass the width is 0, so the image height cannot be computed.
        // Loading is deferred until a layout pass gives a positive width.
        if (findViewById<THImageView>(R.id.picassoImageView).measuredWidth == 0) {
            imageLaidOut = false

            findViewById<THImageView>(R.id.picassoImageView).viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // The flag ensures the deferred load runs once. The listener is then
                            // removed so later layout passes do not reload the image.
                            if (imageLaidOut || this@CatalogProductCardView.product == null) {
                                findViewById<THImageView>(R.id.picassoImageView).viewTreeObserver.removeOnGlobalLayoutListener(this)
                                return
                            }

                            if (findViewById<THImageView>(R.id.picassoImageView).measuredWidth > 0) {
                                this@CatalogProductCardView.product?.let { loadImage(it) }
                                imageLaidOut = true
                                findViewById<THImageView>(R.id.picassoImageView).viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                        }
                    }
            )
        } else {
            // Missing image dimensions are passed as 0 to the height calculation.
            val width = product.image?.width ?: 0
            val height = product.image?.height ?: 0
            val lotImageView = findViewById<THImageView>(R.id.picassoImageView)

            // Getting the image view and set the height
            val heightImageInDp = ImageUtils.calculateImageHeight(
                    0,
                    lotImageView.measuredWidth,
                    height,
                    width,
                    ImageView.ScaleType.CENTER_CROP)
            val lotImageViewParams = lotImageView.layoutParams
            lotImageViewParams.height = heightImageInDp
            lotImageView.layoutParams = lotImageViewParams

            val imageUrlLarge = product.image?.styles?.large

            // The request is skipped when the URL matches the one already loaded, so rebinding the
            // same product does not reload the image.
            if (imageUrl == null || imageUrl != imageUrlLarge) {
                imageUrl = imageUrlLarge

                if (imageUrlLarge != null) {
                    findViewById<THImageView>(R.id.picassoImageView).loadImage(
                            imageUrlLarge,
                            R.color.image_placeholder_shade)
                } else {
                    // Without an image, the previous product's image and its request are dropped.
                    lotImageView.loadImage("", R.color.image_placeholder_shade)
                    Picasso.get().load(null as String?).placeholder(R.color.image_placeholder_shade).into(lotImageView)
                }
            }

        }
    }

    /**
     * Local bind for discount and verify if the label can be displayed.
     */
    private fun bindDiscount(product: Catalog.Product) {
        val discount = product.discount ?: 0

        // A null or non-positive discount hides the label.
        if (discount > 0) {
            findViewById<TextView>(R.id.discountTxt).text =
                    resources.getString(R.string.discount_percent_off, discount)
            findViewById<TextView>(R.id.discountTxt).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.discountTxt).visibility = View.GONE
        }
    }

    /**
     * Local bind for Text view within the image view: soldCount and verify if the label can be
     * displayed.
     */
    private fun bindSoldCount(product: Catalog.Product) {
        if (!product.soldCount.isNullOrEmpty()) {
            findViewById<AutofitTextView>(R.id.soldCountTxt).text = product.soldCount
            findViewById<AutofitTextView>(R.id.soldCountTxt).visibility = View.VISIBLE
        } else {
            findViewById<AutofitTextView>(R.id.soldCountTxt).visibility = View.GONE
        }
    }

    /**
     * Binds the ratings view, depending if the rating and ratingCount are not null and not empty it
     * will appear, otherwise the view will be hidden.
     */
    private fun bindRating(product: Catalog.Product) {
        if (!product.rating.isNullOrEmpty() && !product.ratingCount.isNullOrEmpty()) {
            findViewById<ProductRatingView>(R.id.ratingsView).setRatingText(
                    product.rating!!,
                    product.ratingCount!!)
            findViewById<ProductRatingView>(R.id.ratingsView).setHorizontalAlignment(Gravity.END)
            findViewById<ProductRatingView>(R.id.ratingsView).visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the rating's space in the layout, so cards with and without ratings
            // keep the same height.
            findViewById<ProductRatingView>(R.id.ratingsView).visibility = View.INVISIBLE
        }
    }

    /**
     * Binds the claimed view if the claimed field brings an appropriate value.
     */
    private fun bindClaimed(product: Catalog.Product) {
        val claimed = product.claimed ?: 0

        // claimed is used directly as the progress value, and 100 is treated as fully claimed. A
        // null or non-positive value hides both the bar and its label.
        if (claimed > 0) {
            findViewById<ProgressBar>(R.id.dealClaimedProgress).progress = claimed
            findViewById<AutofitTextView>(R.id.dealClaimedTxt).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.dealClaimedProgress).visibility = View.VISIBLE

            // Sets a different text color for the claimed label once it reaches a 100 % value.
            findViewById<AutofitTextView>(R.id.dealClaimedTxt).setTextColor(
                    ContextCompat.getColor(context,
                            if (claimed == 100) R.color.deal_claimed_full else R.color.deal_claimed_text))
            // Sets the progress bar text.
            findViewById<AutofitTextView>(R.id.dealClaimedTxt).text =
                    resources.getString(R.string.deal_claimed_percent, claimed)
        } else {
            findViewById<AutofitTextView>(R.id.dealClaimedTxt).visibility = View.GONE
            findViewById<ProgressBar>(R.id.dealClaimedProgress).visibility = View.GONE
        }
    }

    /**
     * Binds the dealEnds view and validates if that the right value is brought and it's different
     * than 0.
     */
    private fun bindDealEnds(product: Catalog.Product) {
        // expiresAt is in seconds and is scaled by 1000 before being compared with the millisecond
        // clock. For example, expiresAt = 1,700,000 becomes 1,700,000,000 ms. A null or zero value
        // hides the label.
        val expiresAt = product.expiresAt ?: 0L
        val claimed = product.claimed ?: 0

        // Stops any previously started timer.
        cancelTimer()

        // A fully claimed deal takes precedence over the expiry time, so no countdown is started
        // for it.
        if (claimed == 100) {
            // Displays the appropriate dealEndsText if the claimed value is 100
            val dateMessage = SpannableStringBuilder(
                    product.dealPrice ?: resources.getString(R.string.sold_out))

            // With no dealPrice, only the fallback string is shown and no suffix is appended.
            if (product.dealPrice != null) {
                dateMessage.append(" ").append(resources.getString(R.string.deal_ended))
            }

            // Shows the whole text non-bold.
            dateMessage.setSpan(StyleSpan(Typeface.NORMAL), 0, dateMessage.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // Set the deal claimed text format.
            dateMessage.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.th_red)),
                    0, dateMessage.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            findViewById<AutofitTextView>(R.id.dealEndsTxt).visibility = View.VISIBLE
            findViewById<AutofitTextView>(R.id.dealEndsTxt).text = dateMessage
        } else if (expiresAt > 0) {
            // Displays the remaining time for the deal to end.
            val currentTimeMillis = DateTimeUtil.nowMillis()

            // Verifies if the deal has ended already.
            if (currentTimeMillis > expiresAt * 1000) {
                // The deal ended message is then shown, and after 5 seconds an OnDealEnded event is posted.
                findViewById<AutofitTextView>(R.id.dealEndsTxt).setText(R.string.deal_ended)

                // Removing the runnable first keeps at most one pending OnDealEnded post per card
                // when the same expired product is bound repeatedly.
                findViewById<AutofitTextView>(R.id.dealEndsTxt).removeCallbacks(dealEndedRunnable)
                findViewById<AutofitTextView>(R.id.dealEndsTxt).postDelayed(
                        dealEndedRunnable,
                        TimeUnit.SECONDS.toMillis(5))
            } else {
                // Starts the countdown timer
                val timeRemainingInMillis = expiresAt * 1000 - currentTimeMillis
                startTimer(product, timeRemainingInMillis)
            }

            findViewById<AutofitTextView>(R.id.dealEndsTxt).visibility = View.VISIBLE
        } else {
            findViewById<AutofitTextView>(R.id.dealEndsTxt).visibility = View.GONE
        }
    }

    /**
     * Binds the actions view (reminderButton) when the product has actions, otherwise hides it.
     */
    private fun bindActions(product: Catalog.Product) {
        // When actions is false, the whole actions row, including the reminder button, is hidden.
        if (product.actions) {
            val reminderButton = findViewById<Button>(R.id.reminderBtn)

            // Set the initial state for the actions
            val buttonIcon = if (product.alert) R.drawable.ic_heart_selected else
                R.drawable.ic_heart_unselected
            reminderButton.setCompoundDrawablesWithIntrinsicBounds(buttonIcon, 0, 0, 0)
            reminderButton.text = product.reminderCount.toString()

            findViewById<LinearLayout>(R.id.actionsLayout).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.actionsLayout).visibility = View.GONE
        }
    }

    /**
     * Starts the timer to end the Deal.
     */
    private fun startTimer(product: Catalog.Product, timeRemainingInMillis: Long) {
        countDownTimer = CatalogCardTimer(product, timeRemainingInMillis,
                findViewById<AutofitTextView>(R.id.dealEndsTxt))
        if (!active) {
            countDownTimer?.onTick(timeRemainingInMillis)
        }
        resumeTimer()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (countDownTimer != null) {
            product?.let { bindDealEnds(it) }
        }
    }

    override fun onDetachedFromWindow() {
        countDownTimer?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Resumes the timer.
     */
    private fun resumeTimer() {
        // Cards that are not active get a timer object that is never started. dealEndsTxt then
        // shows the remaining time set once by startTimer.
        if (active) {
            countDownTimer?.start()
        }
    }

    /**
     * Cancels the timer.
     */
    private fun cancelTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * CountDownTimer class that handles the countdown of a catalog card's deal.
     */
     class CatalogCardTimer(private val product: Catalog.Product, millis: Long,
            timerEndsTextView: TextView) : TimedDealTimer(timerEndsTextView, millis) {

        /**
         * The handler and runnable are shared by every CatalogCardTimer. The handler is tied to
         * the looper of the thread that first initializes this companion. Because removeCallbacks
         * clears any pending post, several timers finishing within 5 seconds of each other produce
         * a single OnDealEnded event.
         */
        companion object {
            private val handler = Handler(Looper.myLooper())

            private val dealEndedRunnable = Runnable {
                EventBus.getDefault().post(OnDealEnded())
            }
        }

        /**
         * Performs any necessary action after the timer finishes counting. An OnDealEnded event is
         * posted after 5 seconds.
         */
        override fun onFinish() {
            // The OnDealEnded event is posted 5 seconds after the countdown ends, matching the
            // delay used for deals that are already expired at bind time.
            super.onFinish()

            handler.removeCallbacks(dealEndedRunnable)
            handler.postDelayed(dealEndedRunnable, TimeUnit.SECONDS.toMillis(5))
        }
    }

}
