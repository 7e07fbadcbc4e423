/*
 * Image view that loads a remote image with Picasso once it is measured, or immediately when
 * forceLoad is set. Each loadImage or setImageUrl overload stores the URL, placeholder, force flag
 * and callback, then tries to load. onMeasure tries again on every layout pass. The short
 * overloads always pass forceLoad as false.
 */
package com.tornerex.features.slots.widget

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import android.util.AttributeSet
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.tornerex.R
import com.tornerex.utils.ImageUtils

@SuppressLint("CheckResult")
class THImageView : AppCompatImageView {
    private var imageUrl: String? = null
    private var placeholderRes: Int = R.drawable.image_placeholder
    private var callback: Callback? = null
    /**
     * Kept until the next loadImage call, so a forced load also fires again on each later measure
     * pass.
     */
    private var forceLoad: Boolean = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        refreshImage()
    }

    fun loadImage(imageUrl: String, placeholderRes: Int?) {
        loadImage(imageUrl, placeholderRes, false, null)
    }

    fun loadImage(imageUrl: String, placeholderRes: Int?, forceLoad: Boolean, callback: Callback?) {
        this.imageUrl = imageUrl
        this.callback = callback
        this.forceLoad = forceLoad
        if (placeholderRes != null) {
            this.placeholderRes = placeholderRes
        }

        refreshImage()
    }

    private fun refreshImage() {
        // forceLoad skips the size check; without a size the image loads unresized.
        if (!imageUrl.isNullOrEmpty() && (forceLoad || (measuredHeight > 0 && measuredWidth > 0))) {
            val request = Picasso.get().load(ImageUtils.appendResizeParams(imageUrl!!, measuredWidth, measuredHeight))
            // Resize, crop and scale-down apply only with a known size; a forced load at zero size
            // still passes 0 and 0 to appendResizeParams.
            if (measuredHeight > 0 && measuredWidth > 0) {
                request.resize(measuredWidth, measuredHeight)
                    .centerCrop()
                    .onlyScaleDown()
            }
            request.config(ImageUtils.preferredConfig)
                .placeholder(placeholderRes)
                .into(this, callback);
        }
    }

    fun setImageUrl(imageUrl: String) {
        loadImage(imageUrl, null, false, null)
    }

    /**
     * Only this setter sets a placeholder, and a placeholder set here stays for later calls that
     * pass null.
     */
    fun setImageUrl(imageUrl: String, placeholderRes: Int) {
        loadImage(imageUrl, placeholderRes)
    }

    fun loadImage(imageUrl: String) {
        loadImage(imageUrl, null)
    }
}
