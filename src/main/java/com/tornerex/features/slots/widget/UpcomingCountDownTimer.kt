/*
 * Counts down the given duration. On each tick it shrinks an indicator toward its left edge in
 * proportion to the time left and sets the button text to the stopwatch element's text plus the
 * remaining time. onFinish collapses the indicator fully. Like any CountDownTimer, nothing runs
 * until start() is called.
 */
package com.tornerex.features.slots.widget

import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import com.tornerex.models.slots.element.StopwatchElement
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Hat upcoming count down timer
 */
class UpcomingCountDownTimer(
    private val stopwatchElement: StopwatchElement,
    private val timerIndicator: View,
    private val upcomingBtn: Button,
    private val percentage: Long,
    private val interval: Long = TimeUnit.SECONDS.toMillis(1)
) : CountDownTimer(percentage, interval) {
    /**
     * Read once at construction, so later locale changes don't affect this timer's digits.
     */
    private val locale: Locale = Locale.getDefault()

    companion object {
        private val MS_PER_HOUR = TimeUnit.HOURS.toMillis(1)
        private val MS_PER_MINUTE = TimeUnit.MINUTES.toMillis(1)
        private val MS_PER_SECOND = TimeUnit.SECONDS.toMillis(1)

        // Whole hours, minutes and seconds are taken, with leftover milliseconds dropped;
        // 3,725,000 ms gives "01:02:05", while 125,000 ms gives "02:05" because zero hours are
        // left out.
        private fun formatTime(ms: Long, locale: Locale): String {
            val hours = ms / MS_PER_HOUR
            var remaining = ms - hours * MS_PER_HOUR
            val minutes = remaining / MS_PER_MINUTE
            remaining -= minutes * MS_PER_MINUTE
            val seconds = remaining / MS_PER_SECOND

            return if (hours > 0L) {
                String.format(locale, "%02d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format(locale, "%02d:%02d", minutes, seconds)
            }
        }
    }

    override fun onFinish() {
        timerIndicator.pivotX = 0f
        timerIndicator.scaleX = 0f
    }

    override fun onTick(millisUntilFinished: Long) {
        val time = formatTime(millisUntilFinished, locale)

        timerIndicator.pivotX = 0f
        // The scale is time left over total, e.g. 30,000 of 60,000 gives 0.5, animated linearly
        // over one interval so the bar shrinks smoothly between ticks.
        timerIndicator
            .animate()
            .scaleX(millisUntilFinished.toFloat() / percentage)
            .setInterpolator(LinearInterpolator())
            .setDuration(interval)
            .start()
        upcomingBtn.text = SpannableStringBuilder(stopwatchElement.text).append(" ").append(time)
    }
}
