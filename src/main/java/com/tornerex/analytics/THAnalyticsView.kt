/*
 * Names analytics views, each mapped to a string; DYNAMIC_PUSH_MODAL maps to push_modal.
 */
package com.tornerex.analytics

internal enum class THAnalyticsView(val view: String) {

  SEARCH("search"),
  BROWSE("browse"),
  LIVE_NOW("live_now"),
  LOT_MODAL("lot_modal"),
  REMINDERS("reminders"),
  DYNAMIC_PUSH_MODAL("push_modal"),

}
