package com.tornerex.utils

import android.graphics.Bitmap
import com.tornerex.R
import android.net.Uri
import android.widget.ImageView
import com.tornerex.THConfig

object ImageUtils {

    @JvmStatic
    val preferredConfig: Bitmap.Config
        get() {
            // RGB_565 has no alpha channel, so transparency is lost.
            return Bitmap.Config.RGB_565 // Lower resolution; 16 bits/pixel
        }

    /**
     * An image URL as the app loads it: a protocol-relative one ("//host/a.jpg") gets https.
     */
    @JvmStatic
    fun getImageUrl(url: String?): String? = if (url != null && url.startsWith("//")) "https:$url" else url

    fun appendResizeParams(url: String?, width: Int, height: Int): String? {
        // Null or empty URLs are returned unchanged.
        if (url.isNullOrEmpty()) return url
        // Set maximum useful dimensions to be 80% of width/height.
        val paramString = "width=" + width * 4 / 5 + "&height=" + height * 4 / 5 + "&fit=bounds"

        // Integer math: width 500 and height 300 give width=400&height=240.
        val builder = StringBuilder()

        // An existing query string is extended with & instead of starting a second ?.
        if (url.contains('?')) {
            builder.append(url).append('&')
        } else {
            builder.append(url).append('?')
        }
        builder.append(paramString)
        return builder.toString()
    }

    @JvmStatic
    fun getPlaceholder(): Int = R.drawable.image_placeholder
    /**
     * An image address from the server as a full URL: a path without a scheme is on the app's
     * base URL.
     */
    @JvmStatic
    fun buildImageUrl(url: String?): String? =
        if (url.isNullOrEmpty() || Uri.parse(url).scheme != null) url
        else THConfig.getBaseUrl().trimEnd('/') + "/" + url.trimStart('/')

    /**
     * The height in pixels that shows an image of imageWidth x imageHeight across viewWidth less
     * padding, at the image's aspect ratio (the scale type crops or fits within that box). Unknown
     * image sizes give a square.
     */
    @JvmStatic
    fun calculateImageHeight(padding: Int, viewWidth: Int, imageHeight: Int, imageWidth: Int, scaleType: ImageView.ScaleType): Int {
        val width = Math.max(0, viewWidth - padding)
        if (imageWidth <= 0 || imageHeight <= 0) {
            return width
        }
        return (width.toLong() * imageHeight / imageWidth).toInt()
    }

    /**
     * The older screens scale a bitmap to a width, keeping its proportions; the source is recycled
     * when a new bitmap replaces it (as Picasso's transformations must).
     */
    @JvmStatic
    fun scaleToWidth(source: android.graphics.Bitmap, width: Int, filter: Boolean): android.graphics.Bitmap {
        if (source.width == width || source.width == 0) return source
        val scaled = android.graphics.Bitmap.createScaledBitmap(source, width, source.height * width / source.width, filter)
        if (scaled != source) source.recycle()
        return scaled
    }

    /**
     * The URL in an asset's "images" object (one URL per density bucket, "mdpi" to "xxxhdpi") for
     * this screen.
     */
    @JvmStatic
    fun getAssetImageUrl(context: android.content.Context, images: com.google.gson.JsonObject): String? =
        getImageUrl(context, images.entrySet().filter { it.value.isJsonPrimitive }.associate { it.key to it.value.asString })

    /**
     * The older screens' lot images: corners rounded by 10 px.
     */
    @JvmStatic
    fun getTransformation(): com.squareup.picasso.Transformation =
        com.tornerex.features.lots.transformation.RoundedTransformation(10, 0)

    /**
     * One image of a set keyed by screen density ("mdpi" ... "xxxhdpi"): the device's, else any.
     */
    @JvmStatic
    fun getImageUrl(context: android.content.Context, images: Map<String, String>?): String? {
        if (images.isNullOrEmpty()) return null
        val dpi = context.resources.displayMetrics.densityDpi
        val key = when {
            dpi <= 160 -> "mdpi"
            dpi <= 240 -> "hdpi"
            dpi <= 320 -> "xhdpi"
            dpi <= 480 -> "xxhdpi"
            else -> "xxxhdpi"
        }
        return getImageUrl(images[key] ?: images.values.first())
    }
}
