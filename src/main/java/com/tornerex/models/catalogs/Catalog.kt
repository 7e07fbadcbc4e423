/*
 * Models a product catalog read from JSON with Gson: a catalog id plus a list of products. Each
 * product may carry an image, whose styles hold one string for each of four sizes. The
 * SerializedName annotations map snake_case JSON keys onto these properties, and a product becomes
 * a Lot through toLot.
 */
package com.tornerex.models.catalogs

import com.google.gson.annotations.SerializedName
import com.tornerex.models.lots.Lot

data class Catalog(val catalogId: String, val products: List<Product>) {

    /**
     * Prices, rating and counts are typed as strings, not numbers, and most fields are nullable.
     * The reminderCount and alert fields are var, so they can change after parsing.
     */
    data class Product(
            @SerializedName("id") val id: Long = 0,
            @SerializedName("product_parent_id") val productParentId: Long = 0,
            @SerializedName("lot_id") val lotId: Long = 0,
            @SerializedName("image") val image: Catalog.Image?,
            @SerializedName("discount") val discount: Int?,
            @SerializedName("price") val price: String?,
            @SerializedName("deal_price") val dealPrice: String?,
            @SerializedName("retail_price") val retailPrice: String?,
            @SerializedName("rating") val rating: String?,
            @SerializedName("rating_count_str") val ratingCount: String?,
            @SerializedName("sold_count") val soldCount: String?,
            @SerializedName("claimed") val claimed: Int?,
            @SerializedName("expires_at") val expiresAt: Long?,
            @SerializedName("badge") val badge: String?,
            @SerializedName("badge_color") val badgeColor: String?,
            @SerializedName("actions") val actions: Boolean = false,
            @SerializedName("reminder_count") var reminderCount: Int = 0,
            @SerializedName("alert") var alert: Boolean = false
    ) {
        /**
         * Declared in the body, so it has no JSON key and is left out of equals, hashCode and
         * copy. It starts false.
         */
        var hasImpression: Boolean = false

        /**
         * Passes the whole product to Lot's constructor, which decides what the Lot keeps.
         */
        fun toLot(): Lot {
            return Lot(this)
        }
    }

    data class Image(
            @SerializedName("width") val width: Int = 0,
            @SerializedName("height") val height: Int = 0,
            @SerializedName("styles") val styles: Catalog.Styles
    )

    /**
     * All four sizes are non-null String properties.
     */
    data class Styles(
            @SerializedName("thumbnail") val thumbnail: String,
            @SerializedName("square") val square: String,
            @SerializedName("medium") val medium: String,
            @SerializedName("large") val large: String
    )
}
