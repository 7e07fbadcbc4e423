/*
 * Shows a once-per-second countdown as a label followed by the remaining time, in bold. The time
 * is tinted red in the last five minutes and orange before that, and a finished message replaces
 * it when CountDownTimer calls onFinish.
 */
package com.tornerex.features.lots.timer

import android.graphics.Typeface
import android.os.CountDownTimer
import androidx.core.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import com.tornerex.R
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Counts down a timed deal and shows the remaining time in the given TextView,
 * updating it every second.
 */
open class TimedDealTimer(private val timerEndsTextView: TextView, millisInFuture: Long)
    : CountDownTimer(millisInFuture, TimeUnit.SECONDS.toMillis(1)) {

    override fun onFinish() {
        timerEndsTextView.setText(R.string.timer_finished)
    }

    override fun onTick(millisUntilFinished: Long) {
        // split the remaining time into hours, minutes and seconds
        val hour = millisUntilFinished / (60 * 60 * 1000)

        // Integer division floors each part. For example, 3,725,000 ms gives hour 1 and leaves
        // 125,000, which then gives min 2 and sec 5.
        var rem = millisUntilFinished - hour * (60 * 60 * 1000)
        val min = rem / (60 * 1000)

        rem -= min * (60 * 1000)
        val sec = rem / 1000


        // Hours appear only when at least one remains: 3,725,000 ms reads 01:02:05, while 125,000
        // ms reads 02:05.
        val countDownTimeText = if (hour > 0)
                String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec)
            else
                String.format(Locale.getDefault(), "%02d:%02d", min, sec)

        val timerEndsText = SpannableStringBuilder(timerEndsTextView.resources.getString(R.string.timer_ends)).append(" ").append(countDownTimeText)
        // The time text contains no spaces, so the last space is the one appended above, and both
        // spans cover only the time.
        val timeOffset = timerEndsText.lastIndexOf(" ")
        val timeOffsetEnd = timerEndsText.length

        // Red at or below 300,000 ms, orange above that.
        val isUrgent = millisUntilFinished <= TimeUnit.MINUTES.toMillis(5)

        timerEndsText.setSpan(StyleSpan(Typeface.BOLD), timeOffset, timeOffsetEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        timerEndsText.setSpan(ForegroundColorSpan(ContextCompat.getColor(timerEndsTextView.context, if(isUrgent) R.color.th_red else R.color.th_orange)),
                timeOffset, timeOffsetEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        timerEndsTextView.text = timerEndsText
    }

    companion object
}
