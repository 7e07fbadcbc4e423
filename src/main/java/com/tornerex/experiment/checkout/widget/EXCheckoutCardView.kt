/*
 * A card widget that inflates its own layout into itself and exposes setters for a header, a
 * selected value, an edit click handler and a leading image. Each setter looks up its child view
 * by id, so the views must exist before any setter is called.
 */
package com.tornerex.experiment.checkout.widget

import android.content.Context
import androidx.appcompat.widget.LinearLayoutCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tornerex.R

class EXCheckoutCardView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : LinearLayoutCompat(context, attrs, defStyleAttr) {

	init {
		inflateLayout()
	}

	private fun inflateLayout() {
		// With attachToRoot true the inflated views become children of this LinearLayoutCompat;
		// init runs this before any setter can look up a view by id.
		LayoutInflater.from(context).inflate(R.layout.checkout_shipping_cardview, this, true)
	}

	fun setHeaderText(resourceId: Int) {
		findViewById<TextView>(R.id.headerTxtView).setText(resourceId)
	}

	fun setSelectedText(selectedText: String) {
		// An empty string leaves the text that is already shown unchanged.
		if (selectedText.isNotEmpty()) {
			findViewById<TextView>(R.id.selectedTxtView).text = selectedText
		}
	}

	fun setEditClickListener(clickListener: View.OnClickListener) {
		findViewById<TextView>(R.id.editBtn).setOnClickListener(clickListener)
	}

	fun setDrawableLeft(resourceId: Int) {
		findViewById<ImageView>(R.id.selectedImgView).setImageResource(resourceId)
		// The image view is made visible here, only after its image has been set.
		findViewById<ImageView>(R.id.selectedImgView).visibility = View.VISIBLE
	}
}
