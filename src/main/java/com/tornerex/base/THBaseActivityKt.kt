/*
 * Routes the launch intent: with a data URI, handleDeepLink gets a bundle carrying any view_source
 * extra; otherwise navigate gets the extras. Then redirect runs when needsRedirect.
 */
@file:JvmName("THBaseActivityKt")

package com.tornerex.base

fun THBaseActivity.handleExtras() {
  val id = this.intent.data
  if (id != null) {
    val bundle = buildBundle().apply {
      val source = this@handleExtras.intent.extras?.getString("view_source")
      if (source != null && this != null) this.putString("view_source", source)
    }
    handleDeepLink(bundle)
  } else {
    navigate(this.intent.extras, false)
  }
  if (this.needsRedirect()) {
    this.redirect()
  }
}
