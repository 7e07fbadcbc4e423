package com.tornerex.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.tornerex.R
import com.tornerex.utils.ImageUtils

open class THImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var imageUrl: String? = null
    private var callback: Callback? = null
    private var allowUnsizedLoad = false
    private var placeholderRes = R.color.pink_300

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Reissues the request on each measure pass, so a URL set before layout loads once the
        // view has a size.
        updateImage()
    }

    /**
     * Loads the image at [url] into this view. The request waits until the view is measured,
     * unless [allowUnsized] is set. A non-null [placeholder] replaces the current placeholder.
     */
    fun loadImage(url: String?, placeholder: Int? = null, allowUnsized: Boolean = false, callback: Callback? = null) {
        // Each call replaces the URL, callback and unsized flag; only the placeholder is kept when
        // null is passed.
        this.imageUrl = url
        this.callback = callback
        this.allowUnsizedLoad = allowUnsized

        if (placeholder != null) {
            this.placeholderRes = placeholder
        }

        updateImage()
    }

    /***
     * This loads an image using the current placeholder and waits until the view is measured in order
     * to determine what size to use for the image request.
     */
    fun setImageUrl(imageUrl: String?) {
        // Resets the callback and the unsized flag to their defaults.
        loadImage(imageUrl)
    }

    private fun updateImage() {
        // Nothing loads for a null or empty URL, or, unless unsized loads are allowed, before both
        // dimensions are positive.
        if (!imageUrl.isNullOrEmpty() && (allowUnsizedLoad || (measuredHeight > 0 && measuredWidth > 0))) {
            val uri = ImageUtils.appendResizeParams(imageUrl, measuredWidth, measuredHeight)

            val request = Picasso.get()
                .load(uri)
                .config(ImageUtils.preferredConfig)
                .placeholder(placeholderRes)
            if (measuredHeight > 0 && measuredWidth > 0) {
                request.resize(measuredWidth, measuredHeight)
                    .centerCrop()
                    .onlyScaleDown()
            }
            request.into(this, callback)
        }
    }
}
