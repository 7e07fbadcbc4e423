package com.tornerex.analytics

/**
 * For FB_LINK, FB_DF_LINK, AF_LINK and AF_DF_LINK the source string differs from the constant name,
 * so string matching must use source.
 */
enum class THAnalyticsSource(
    val source: String,
) {
    EMAIL("email"),
    DEEP_LINK("deep_link"),
    FB_LINK("facebook_link"),
    FB_DF_LINK("facebook_deferred_link"),
    AF_LINK("appsflyer_link"),
    AF_DF_LINK("appsflyer_deferred_link"),
    DEFERRED_DEEP_LINK("deferred_deep_link"),
    VARIATION_PICKER("variation_picker"),
    RELATED_LOTS("related_lots"),
    SELLER("seller"),
    AUCTION_SLOT("auction_slot"),
    UPCOMING_SLOT("upcoming_slot"),
    REMINDER_SLOT("reminder_slot"),
    PUSH("push"),
    CATALOG("catalog")
}
