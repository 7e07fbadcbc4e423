/*
 * Shows a rating value with an optional review count in one text view, bolding the rating part,
 * and can move the star icon horizontally. setRatingText hides the whole view for a null or empty
 * value and shows it otherwise. setHorizontalAlignment only changes the star's constraint bias.
 */
package com.tornerex.features.slots.widget

import android.content.Context
import androidx.databinding.DataBindingUtil
import android.graphics.Typeface
import androidx.constraintlayout.widget.ConstraintLayout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import com.tornerex.R
import com.tornerex.databinding.ViewProductRatingBinding

/**
 * Product rating view
 */
class ProductRatingView: ConstraintLayout {
    private val binding: ViewProductRatingBinding

    /**
     * Every constructor inflates the same layout attached to this view, so the binding is ready
     * whichever constructor is used.
     */
    constructor(context: Context) : super(context) {
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_product_rating, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_product_rating, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_product_rating, this, true)
    }

    fun setRatingText(value: String?, reviewCount: String?) {
        if (value.isNullOrEmpty()) {
            visibility = View.GONE
        } else {
            val sb = SpannableStringBuilder(value)
            if (reviewCount != null && reviewCount.isNotEmpty()) {
                // A count already in parentheses, e.g. "(12)", is appended as " (12)"; a bare "12"
                // gets wrapped, so both give "4.5 (12)".
                if (reviewCount.startsWith('(') && reviewCount.endsWith(')')) {
                    sb.append(' ').append(reviewCount)
                } else {
                    sb.append(" (").append(reviewCount).append(")")
                }

                // This finds the space added after the value unless the value itself has a space,
                // which would end the bold earlier; for "4.5 (12)" it is index 3, so "4.5" is
                // bolded.
                val firstSpace = sb.indexOf(" ")

                // Bolding happens only when a review count is present; a value on its own stays in
                // the normal style.
                sb.setSpan(StyleSpan(Typeface.BOLD), 0, firstSpace, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            binding.ratings.text = sb
            binding.ratings.requestLayout()
            visibility = View.VISIBLE
        }
    }

    /**
     * START maps to 0, CENTER_HORIZONTAL to 0.5 and END to 1, and any other gravity falls back to
     * 0.5; the star's existing layout params object is edited in place.
     */
    fun setHorizontalAlignment(horizontalAlignment: Int) {
        val params: ConstraintLayout.LayoutParams = binding.ratingStar.layoutParams as ConstraintLayout.LayoutParams
        params.horizontalBias = when (horizontalAlignment) {
            Gravity.START -> 0f
            Gravity.CENTER_HORIZONTAL -> .5f
            Gravity.END -> 1f
            else -> .5f
        }
    }
}
