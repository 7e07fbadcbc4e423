/*
 * Circular image view that loads a remote image with Picasso only once it has a measured size, so
 * the request fits the view exactly. loadImage stores the URL, placeholder and callback and then
 * tries to load. onMeasure tries again on every measure pass, so a URL set before layout is
 * fetched once the size is known.
 */
package com.tornerex.features.slots.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.tornerex.R
import com.tornerex.utils.ImageUtils
import de.hdodenhof.circleimageview.CircleImageView

@SuppressLint("CheckResult")
class THCircularImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : CircleImageView(context, attrs, defStyleAttr) {
    private var imageUrl: String? = null
    /**
     * Stays at the default until a non-null placeholder is passed; a later null keeps whatever was
     * set before.
     */
    private var placeholderRes: Int = R.drawable.image_placeholder
    private var callback: Callback? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        refreshImage()
    }

    fun loadImage(imageUrl: String, placeholderRes: Int?) {
        loadImage(imageUrl, placeholderRes, null)
    }

    fun loadImage(imageUrl: String, placeholderRes: Int?, callback: Callback?) {
        this.imageUrl = imageUrl
        // The callback is replaced on every call, so loading without one drops any earlier
        // callback.
        this.callback = callback
        if (placeholderRes != null) {
            this.placeholderRes = placeholderRes
        }

        refreshImage()
    }

    private fun refreshImage() {
        // The measured size goes both into ImageUtils.appendResizeParams for the URL and into
        // Picasso's resize; onlyScaleDown keeps smaller images from being enlarged.
        if (!imageUrl.isNullOrEmpty() && measuredHeight > 0 && measuredWidth > 0) {
            Picasso.get().load(ImageUtils.appendResizeParams(imageUrl!!, measuredWidth, measuredHeight))
                .resize(measuredWidth, measuredHeight)
                .config(ImageUtils.preferredConfig)
                .centerCrop()
                .onlyScaleDown()
                .placeholder(placeholderRes)
                .into(this, callback);
        }
    }

    fun setImageUrl(imageUrl: String) {
        loadImage(imageUrl, null, null)
    }
}
