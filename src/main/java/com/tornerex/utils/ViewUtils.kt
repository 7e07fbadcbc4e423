/*
 * Shorthand that sets a view's click listener from a lambda, passing the clicked view.
 */
package com.tornerex.utils

import android.view.View

inline fun View.onClick(crossinline listener: (v: View) -> Unit) {
    this.setOnClickListener { listener(it) }
}
