package com.rokt.roktsdk.internal.linkscreen

import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.rokt.roktsdk.internal.util.Constants
import com.rokt.roktsdk.internal.viewmodel.LinkViewModel

import java.lang.ref.WeakReference

/**
 * Handles the loading of the deeplink by the webview
 */
internal class LinkWebViewClient(
    private val activity: WeakReference<Activity>,
    private val linkViewModel: LinkViewModel,
    private val errorHandler: (type: Constants.DiagnosticsErrorType, e: Exception) -> Unit
) : WebViewClient() {

    /**
     * Last url handed to shouldOverrideUrlLoading. It stays empty until that callback first runs,
     * and onReceivedError then falls back to the WebView's own url.
     */
    private var url = ""

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        this.url = url
        // Returning true stops the WebView from loading the url itself, leaving it to the view
        // model.
        return linkViewModel.shouldOverrideUrlLoading(url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Loading is true from page start until onPageFinished clears it. Each new page sets it
        // again.
        linkViewModel.loadingStatusLiveData.value = true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        linkViewModel.loadingStatusLiveData.value = false
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // The current content is replaced by the custom error page. No other page is loaded from
        // here.
        view?.let { it.showCustomError() }
    }

    /***
     * Shows a custom error page instead of the default one when the main frame fails to load,
     * reports the error together with the failing url and, where available, its description,
     * and closes the screen when the error can't be recovered from.
     */
    @Suppress("UNUSED_PARAMETER")
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        val brokenUrl = " ,brokenUrl: ${if (url != "") url else view?.url}"

        // isForMainFrame needs API 21. Below it, no error is shown, reported or acted on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Sub-frame and resource failures are ignored, so one broken image never replaces the
            // whole page.
            if (request?.isForMainFrame == true) {
                view?.let { it.showCustomError() }

                // The error description is read only from API 23. On 21 and 22 the error is
                // reported without it and the screen always closes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    errorHandler.invoke(
                        Constants.DiagnosticsErrorType.WEBVIEW,
                        Exception(linkViewModel.errorDetails + " " + brokenUrl + " " + error?.description)
                    )
                    // Without a description the screen is closed as well
                    if (error?.description?.toString()?.let { errorShouldCloseBrowser(it) } != false) {
                        finishActivitySafely()
                    }
                } else {
                    errorHandler.invoke(
                        Constants.DiagnosticsErrorType.WEBVIEW,
                        // We don't have the error description available in this context
                        Exception(linkViewModel.errorDetails + " " + brokenUrl + " error message is not eligible to be collected on version 23 or below: $error")
                    )
                    finishActivitySafely()
                }
            }
        }
    }

    /**
     * The activity is held weakly. If it has already been collected, nothing is finished.
     */
    private fun finishActivitySafely() {
        activity.get()?.finish()
    }
}
