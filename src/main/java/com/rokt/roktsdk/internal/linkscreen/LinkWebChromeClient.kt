package com.rokt.roktsdk.internal.linkscreen

import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

/***
 * Here we use a WebChromeClient for onProgressChanged callback which is not provided
 * by WebViewClient callbacks
 */
internal class LinkWebChromeClient(private val progressBar: ProgressBar) : WebChromeClient() {
    /**
     * newProgress runs from 0 to 100. It is copied to the bar unscaled, so the bar's max must stay
     * at its default of 100.
     */
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        progressBar.progress = newProgress
    }
}
