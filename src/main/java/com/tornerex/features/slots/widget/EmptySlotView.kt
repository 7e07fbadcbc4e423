/*
 * Rounded, padded card that inflates a shimmer layout as a loading placeholder for a slot. The
 * public methods look up the shimmer layout by id on each call, then reset its settings, set
 * auto-start or start the animation.
 */
package com.tornerex.features.slots.widget

import android.content.Context
import android.os.Build
import androidx.cardview.widget.CardView
import android.util.AttributeSet
import android.view.LayoutInflater
import com.facebook.shimmer.ShimmerFrameLayout
import com.tornerex.R

/**
 * Empty slot loading state
 */
class EmptySlotView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : CardView(context, attrs, defStyle) {

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.empty_slot_view, this, true)
        useCompatPadding = true
        radius = resources.getDimension(R.dimen.corner_radius)
        val shimmerLayout = findViewById<ShimmerFrameLayout>(R.id.shimmerLayout)
        // Auto-start is on only from API 22 (LOLLIPOP_MR1) upward; on older devices the shimmer
        // stays still until setAutoStart or startShimmer is called.
        shimmerLayout.setAutoStart(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
    }

    fun resetShimmer() {
        findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).useDefaults()
    }

    fun setAutoStart(autoStart: Boolean) {
        findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).setAutoStart(autoStart)
    }

    fun startShimmer() {
        findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).startShimmerAnimation()
    }
}
