/*
 * Displays one lot as a vertical card and forwards card, reminder and buy-now clicks to a single
 * LotCardOnClickListener. setLot fills the title, prices, sizes, colors, ratings and image, and it
 * switches between a starting-bid layout and a buy-now layout before deciding reminder visibility.
 * setAlerted keeps the heart image and reminder count in step with the lot, remembering the last
 * drawable so that only a change to selected animates. reset clears the lot, image URL and
 * listener so the card can be bound again.
 */
package com.tornerex.features.lots.widget

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tornerex.R
import com.tornerex.features.lots.ILotCardView
import com.tornerex.features.lots.LotCardOnClickListener
import com.tornerex.features.slots.widget.ProductRatingView
import com.tornerex.features.slots.widget.THImageView
import com.tornerex.models.lots.Lot
import com.tornerex.utils.ImageUtils

open class LotCardView : LinearLayout, View.OnClickListener, ILotCardView {
    /**
     * Set by setLot and cleared by reset. While it is null, getLotId reports -1 and clicks pass
     * null as the lot.
     */
    private var lot: Lot? = null
    private var clickListener: LotCardOnClickListener? = null
    private var imageUrl: String? = null
    /**
     * Last heart drawable set by setAlerted. It stays 0 until the first call, and setAlerted uses
     * that 0 to skip the animation on a card's first display.
     */
    private var reminderImageRes: Int = 0

    constructor(context: Context) : super(context) { init(context, null, 0) }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init(context, attrs, 0) }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) { init(context, attrs, defStyle) }

    /**
     * All three constructors share this method. It inflates lot_card with this view as parent and
     * attaches it, so the card's child views can be found by findViewById on this view.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        orientation = LinearLayout.VERTICAL

        // A click anywhere on the card is reported as onCardClicked.
        setOnClickListener(this)

        LayoutInflater.from(context).inflate(R.layout.lot_card, this, true)
    }

    /**
     * Called by the framework after this card is inflated from XML. The reminder button is routed
     * to notifyClick, which subclasses may override, and the buy-now button is routed to
     * notifyBuyNowClick.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<LinearLayout>(R.id.product_card_reminder_button)
            .setOnClickListener(object : View.OnClickListener {
                @Override
                override fun onClick(view: View) {
                    this@LotCardView.notifyClick(view)
                }
            })

        findViewById<LinearLayout>(R.id.buy_now_button)
            .setOnClickListener(object : View.OnClickListener {
                @Override
                override fun onClick(view: View) {
                    this@LotCardView.notifyBuyNowClick(view)
                }
            })
    }

    override fun setLotCardOnClickListener(listener: LotCardOnClickListener) {
        this.clickListener = listener
    }

    fun getClickListener(): LotCardOnClickListener? = clickListener

    fun getLot(): Lot? = lot

    override fun getLotId(): Long = lot?.id ?: -1

    /**
     * A click on the whole card passes this card and the current lot, possibly null, to
     * onCardClicked. Nothing happens when no listener is set.
     */
    override fun onClick(view: View) {
        notifyCardClick(view)
    }

    private fun notifyCardClick(v: View) {
        clickListener?.onCardClicked(this, this.lot)
    }

    protected open fun notifyClick(view: View) {
        this.clickListener?.onReminderClicked(view, this, this.lot)
    }

    fun notifyBuyNowClick(view: View) {
        clickListener?.onBuyNowClicked(view, this, lot)
    }

    /**
     * Also drops the listener, so setLotCardOnClickListener must be called again after reset for
     * clicks to be reported. reminderImageRes is kept.
     */
    open fun reset() {
        lot = null
        imageUrl = null
        clickListener = null
        findViewById<THImageView>(R.id.lot_image).setImageResource(R.drawable.ic_product_placeholder)
    }

    /**
     * A null lot returns at once and leaves whatever the card showed before. Otherwise every field
     * below is rebuilt from the lot, and setAlerted runs last because it reads this.lot.
     */
    override fun setLot(lot: Lot?) {
        if (lot == null)
            return

        this.lot = lot
        val mainImage = lot.getMainImage()
        if (mainImage != null) {
            loadImage(mainImage)
        }

        findViewById<TextView>(R.id.lot_title).setText(lot.getTitle())
        findViewById<TextView>(R.id.starting_bid).setText(lot.getStartingBidAmountWithSymbol())

        val sizes = lot.getSizes()
        // TextUtils.isEmpty treats null and empty alike, and either one hides the row.
        if (!TextUtils.isEmpty(sizes)) {
            val sizesDisplay = context.getString(R.string.sizes_format, sizes)
            val parsedSizesDisplay = SpannableStringBuilder(sizesDisplay)
            // Bolds the label from the start up to, but not including, the first colon of the
            // formatted text.
            parsedSizesDisplay.setSpan(StyleSpan(Typeface.BOLD), 0, sizesDisplay.indexOf(":"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.lot_sizes).setText(parsedSizesDisplay)
            findViewById<TextView>(R.id.lot_sizes).setVisibility(View.VISIBLE)
        } else {
            findViewById<TextView>(R.id.lot_sizes).setVisibility(View.GONE)
        }

        val colors = lot.getColors()
        if (!TextUtils.isEmpty(colors)) {
            val colorsDisplay = context.getString(R.string.colors_format, colors)
            val parsedColorsDisplay = SpannableStringBuilder(colorsDisplay)
            parsedColorsDisplay.setSpan(StyleSpan(Typeface.BOLD), 0, colorsDisplay.indexOf(":"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.lot_colors).setText(parsedColorsDisplay)
            findViewById<TextView>(R.id.lot_colors).setVisibility(View.VISIBLE)
        } else {
            findViewById<TextView>(R.id.lot_colors).setVisibility(View.GONE)
        }

        // Buy-now mode hides the starting-bid gavel and amount. It shows the buy-now price, the
        // buy-now button and, when allowed, the retail price struck through.
        if (lot.canCurrentlyBuyNow()) {
            findViewById<LinearLayout>(R.id.buy_now_layout).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.starting_bid_layout).setVisibility(View.GONE)
            if (lot.shouldShowRetailPrice()) {
                val msrp = findViewById<TextView>(R.id.msrp)
                // The OR keeps the existing paint flags and adds strike-through.
                msrp.setPaintFlags(msrp.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
                msrp.setText(lot.getRetailPriceWithSymbol())
                msrp.setVisibility(View.VISIBLE)
            } else {
                findViewById<TextView>(R.id.msrp).setVisibility(View.GONE)
            }
            findViewById<TextView>(R.id.buy_now_price).setText(lot.getBuyNowPriceWithSymbol())
            findViewById<TextView>(R.id.buy_now_price).setVisibility(View.VISIBLE)

            // reminder layout
            findViewById<ImageView>(R.id.starting_bid_gavel).setVisibility(View.GONE)
            findViewById<TextView>(R.id.starting_bid).setVisibility(View.GONE)
            findViewById<TextView>(R.id.reminder_count).setText(lot.getAlertsCount().toString())
            findViewById<View>(R.id.button_vertical_divider).setVisibility(View.VISIBLE)

            // buy now button
            findViewById<LinearLayout>(R.id.buy_now_button).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.buy_now_button_image).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.buy_now_button_label).setVisibility(View.VISIBLE)
        } else {
            findViewById<LinearLayout>(R.id.buy_now_layout).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.buy_now_button).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.starting_bid_gavel).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.starting_bid).setVisibility(View.VISIBLE)
        }

        // Runs after the buy-now block, so its choice for starting_bid_layout and the divider wins
        // over the one made there.
        if (lot.isHideReminder()) {
            findViewById<LinearLayout>(R.id.product_card_reminder_button).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.starting_bid_layout).setVisibility(View.GONE)
            findViewById<View>(R.id.button_vertical_divider).setVisibility(View.GONE)
        } else {
            findViewById<LinearLayout>(R.id.product_card_reminder_button).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.starting_bid_layout).setVisibility(View.VISIBLE)
            findViewById<View>(R.id.button_vertical_divider).setVisibility(View.VISIBLE)
        }

        findViewById<ProductRatingView>(R.id.product_ratings).setRatingText(lot.getRatingsAverage(), lot.getRatingsCount())
        // Sets buy_now_price back to black on every bind.
        findViewById<TextView>(R.id.buy_now_price).setTextColor(ContextCompat.getColor(context, R.color.black))

        // reset the alert
        setAlerted(false)
    }

    private fun loadImage(url: String) {
        // The !! requires ImageUtils.getImageUrl to return a non-null URL for every main image.
        val imgUrl = ImageUtils.getImageUrl(url)!!
        findViewById<THImageView>(R.id.lot_image).loadImage(imgUrl)
    }

    open fun getLotImageView(): ImageView = findViewById<THImageView>(R.id.lot_image)

    override fun setReminderButtonEnabled(enabled: Boolean) {
        findViewById<LinearLayout>(R.id.product_card_reminder_button).setEnabled(enabled)
    }

    open fun setBuyNowButtonEnabled(enabled: Boolean) {
        findViewById<LinearLayout>(R.id.buy_now_button).setEnabled(enabled)
    }

    /**
     * Needs a lot set through setLot first, because the !! on hasAlert throws when lot is null.
     * The heart image and the reminder count are updated together.
     */
    override fun setAlerted(animate: Boolean) {
        val alerted = lot?.hasAlert()!!

        if (alerted) {
            findViewById<ImageView>(R.id.reminder_button_image)
                .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_selected))

            // animate only when asked to and the heart was shown before, but not yet as selected
            val animate = animate && reminderImageRes != 0 && reminderImageRes != R.drawable.ic_heart_selected
            // For example, a heart shown unselected that becomes alerted with animate true
            // rotates. A first bind, or a heart that was already selected, does not rotate.
            if (animate) {
                val rotate = AnimationUtils.loadAnimation(context, R.anim.reminder_rotate)
                findViewById<ImageView>(R.id.reminder_button_image).startAnimation(rotate)
            }

            // Recorded after the check above, so the next call compares against this state.
            reminderImageRes = R.drawable.ic_heart_selected
        } else {
            findViewById<ImageView>(R.id.reminder_button_image)
                .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_unselected))

            reminderImageRes = R.drawable.ic_heart_unselected
        }

        // lot is non-null here, given the !! above, so the text is the lot's current alert count.
        findViewById<TextView>(R.id.reminder_count).setText(lot?.getAlertsCount().toString())
    }
}
