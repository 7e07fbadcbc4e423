/*
 * Backs the screen that shows one link. setViewData stores the url to open, and
 * shouldOverrideUrlLoading decides for each navigation whether the WebView loads the page itself.
 * The other methods hand a url to the system browser, the clipboard or a share chooser. Errors go
 * to the diagnostics handler, tagged with the session id given at construction. setViewData must
 * run before linkUrl or errorDetails is read.
 */
package com.rokt.roktsdk.internal.viewmodel

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.rokt.roktsdk.internal.requestutils.DiagnosticsRequestHandler
import com.rokt.roktsdk.internal.util.Constants
import com.rokt.roktsdk.internal.util.NavigationManager
import com.rokt.roktsdk.internal.viewdata.LinkLaunchViewData
import javax.inject.Inject

/**
 * The link screen's page: web pages load in its WebView, any other scheme (tel:, mailto:, an
 * app's own) is handed to the app that takes it. Errors are reported for the placement's session.
 */
class LinkViewModel @Inject constructor(
    private val navigationManager: NavigationManager,
    private val diagnosticsRequestHandler: DiagnosticsRequestHandler,
    private val sessionId: String
) {
    /**
     * Unset until setViewData runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var linkUrl: String
        private set

    /** True while a page loads. */
    val loadingStatusLiveData = MutableLiveData<Boolean>()

    val errorHandler: (Constants.DiagnosticsErrorType, Exception) -> Unit =
        { type, e -> diagnosticsRequestHandler.postDiagnostics(type, e, sessionId) }

    val errorDetails: String
        get() = "sessionId: $sessionId, linkUrl: $linkUrl"

    fun setViewData(linkLaunchViewData: LinkLaunchViewData) {
        linkUrl = linkLaunchViewData.url
    }

    fun shouldOverrideUrlLoading(url: String): Boolean {
        // The scheme is lowercased so that HTTPS and https match. A url with no scheme gives null
        // and goes to openExternal.
        val scheme = Uri.parse(url).scheme?.lowercase()
        // Returning false lets the WebView load the page itself; true means the url was handed
        // off.
        if (scheme == "http" || scheme == "https") return false
        navigationManager.openExternal(url)
        return true
    }

    fun openLinkInExternalBrowser(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun copyToClipboard(context: Context, url: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(url, url))
    }

    fun share(context: Context, url: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        context.startActivity(Intent.createChooser(send, null))
    }
}

fun getHostName(uri: Uri): String? = uri.host
