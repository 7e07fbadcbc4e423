/*
 * Renders one upcoming slot as a card: bind() stores the slot, the listener and the reminder flag
 * looked up in the reminders map, then fills the heart, image, retail price, discount and
 * stopwatch. The stopwatch drives a single countdown timer field, which is cancelled before each
 * rebind and on detach so a reused card never keeps an earlier slot's timer. Clicks on the card
 * and the heart go to the bound listener with the stored slot, so bind() must run before any click
 * reaches the view.
 */
package com.tornerex.features.slots.widget

import android.content.Context
import android.graphics.Paint
import androidx.cardview.widget.CardView
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.tornerex.R
import com.tornerex.models.slots.FilteredLot
import com.tornerex.models.slots.UpcomingSlot
import com.tornerex.models.slots.element.ImageElement
import com.tornerex.models.slots.element.StopwatchElement
import com.tornerex.models.slots.element.TextElement
import com.tornerex.utils.DateTimeUtil
import kotlinx.android.synthetic.main.item_upcoming_slot.view.*

/**
 * A view to render information about upcoming slots
 */

class UpcomingSlotView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0): CardView(context, attrs, defStyleAttr) {
    // When false, the countdown is built and shows its first value but is never started.
    private var autoStartTimer: Boolean = false
    private var isReminder: Boolean = false
    // Source of the image last loaded; a rebind with the same source skips reloading, and clear()
    // resets it so the next bind loads the image again.
    private var lastImageSource: String? = null
    private var countDownTimer: UpcomingCountDownTimer? = null
    private var listener: OnSlotEventListener? = null
    private lateinit var slot: UpcomingSlot

    init {
        this.inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.item_upcoming_slot, this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        this.setOnClickListener { this.onSlotClicked() }
        this.heartBtn.setOnClickListener { this.onHeartClicked() }
        // The retail price is always drawn struck through; OR-ing keeps the flags already set on
        // the paint.
        this.retailPrice.paintFlags = this.retailPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the countdown so it no longer updates the views of a detached card.
        this.cancelTimer()
    }

    /**
     * Clear the bound image source and listener
     */
    fun clear() {
        this.lastImageSource = null
        this.listener = null
        this.lotImg.setImageResource(R.drawable.bg_image_place_holder)
    }

    /**
     * Bind presented data
     *
     * @param slot upcoming slot
     */
    fun bind(slot: UpcomingSlot, reminders: Map<Long, FilteredLot>?, autoStartTimer: Boolean, listener: OnSlotEventListener?) {
        this.listener = listener
        this.autoStartTimer = autoStartTimer

        this.slot = slot
        // A null map, or a lot with no entry in it, both count as not a reminder.
        this.isReminder = reminders?.get(slot.lotId)?.isReminder ?: false
        this.setHeartState(this.isReminder)
        this.bindLotImage(slot.lotImage)
        this.bindRetailPrice(slot.retail)
        this.bindDiscount(slot.discount)
        this.bindStopwatch(slot.stopwatch)
    }

    /**
     * Bind stop watch
     *
     * @param stopwatchElement stop watch element
     */
    private fun bindStopwatch(stopwatchElement: StopwatchElement) {
        // Cancel first so a rebind never leaves an earlier slot's timer running alongside the new
        // one.
        this.cancelTimer()
        val currentTime = DateTimeUtil.nowMillis()
        // stopTime is in seconds; multiplying by 1000 gives milliseconds to compare with
        // nowMillis().
        val endTime = stopwatchElement.stopTime * 1000
        // Past the stop time, the label shows the element text followed by 00:00 and no timer is
        // made; otherwise a stop time 90 seconds away gives a timeLeft of 90000 ms.
        if (currentTime > endTime) {
            this.upcomingBtn.text = SpannableStringBuilder(stopwatchElement.text).append(" 00:00")
        } else {
            val timeLeft = endTime - currentTime
            this.startCountDown(stopwatchElement, timeLeft)
        }
    }

    /**
     * Start count down timer
     *
     * @param stopwatchElement stopwatch element
     * @param timeLeft         time left
     */
    private fun startCountDown(stopwatchElement: StopwatchElement, timeLeft: Long) {
        this.countDownTimer = UpcomingCountDownTimer(stopwatchElement, this.timerIndicator, this
                .upcomingBtn,
                timeLeft)
        // Called once by hand so the label shows the full remaining time at once, even when
        // autoStartTimer keeps the timer from starting.
        this.countDownTimer?.onTick(timeLeft)
        this.startTimer()
    }

    /**
     * Start timer
     */
    private fun startTimer() {
        if (this.autoStartTimer) {
            this.countDownTimer?.start()
        }
    }

    /**
     * Cancel timer
     */
    private fun cancelTimer() {
        this.countDownTimer?.cancel()
        // Cleared so later cancel calls do nothing and the old timer is never started again.
        this.countDownTimer = null
    }

    /**
     * Change heart fill state
     *
     * @param isReminder indicate whether here is selected
     */
    private fun setHeartState(isReminder: Boolean) {
        this.heartBtn.isSelected = isReminder
    }

    /**
     * Bind discount
     *
     * @param discount discount
     */
    private fun bindDiscount(discount: TextElement?) {
        if (discount != null && !TextUtils.isEmpty(discount.text)) {
            this.discount.visibility = View.VISIBLE
            this.discount.text = discount.text
        } else {
            // INVISIBLE rather than GONE keeps the view's space, so the card's layout does not
            // shift between slots with and without a discount.
            this.discount.visibility = View.INVISIBLE
        }
    }

    /**
     * Bind retail price
     *
     * @param retailPrice retail price element
     */
    private fun bindRetailPrice(retailPrice: TextElement?) {
        if (retailPrice != null && !TextUtils.isEmpty(retailPrice.text)) {
            this.retailPrice.visibility = View.VISIBLE
            this.retailPrice.text = retailPrice.text
        } else {
            // Same rule as the discount: when absent or empty it is hidden but keeps its space.
            this.retailPrice.visibility = View.INVISIBLE
        }
    }

    /**
     * Bind lot image
     *
     * @param lotImage lot image element
     */
    private fun bindLotImage(lotImage: ImageElement) {
        val url = lotImage.source
        // The comparison ignores case, so sources that differ only in letter case count as the
        // same and are not reloaded.
        if (this.lastImageSource == null || !this.lastImageSource!!.equals(url, ignoreCase =
        true)) {
            this.lastImageSource = url
            this.lastImageSource?.let {
                this.lotImg.loadImage(it)
            }
        }
    }

    private fun onSlotClicked() {
        this.listener?.onSlotClick(this.slot)
    }

    private fun onHeartClicked() {
        // Flips the heart at once; which listener call follows is chosen from isReminder as set by
        // the last bind.
        this.heartBtn.isSelected = !isReminder
        this.listener?.let {
            if (this.isReminder) {
                it.onRemoveReminder(this.slot)
            } else {
                it.onAddReminder(this.slot)
            }
        }
    }

    /**
     * UpcomingSlot interaction listener
     */
    interface OnSlotEventListener {
        fun onSlotClick(slot: UpcomingSlot)
        fun onAddReminder(slot: UpcomingSlot)
        fun onRemoveReminder(slot: UpcomingSlot)
    }
}
