/*
 * Hides and reveals a CoordinatorLayout child as content scrolls vertically: onStartNestedScroll
 * accepts only vertical nested scrolls, and each pre-scroll step then shifts the child's
 * translationY.
 */
package com.tornerex.features.home.widget

import android.content.Context
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import android.util.AttributeSet
import android.view.View

class BottomNavigationBehavior<V : View>(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<V>(context, attrs) {

    /**
     * Does not write to consumed, so the scrolling view still gets the full dy. For example, with
     * height 56, translationY 50 and dy 10, the sum of 60 clamps to 56.
     */
    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        // slide the view out while scrolling down and back in while scrolling up, within its own height
        child.translationY = Math.max(0f, Math.min(child.height.toFloat(), child.getTranslationY() + dy))
    }

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
