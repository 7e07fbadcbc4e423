/*
 * Shows a web page inside a WebView and turns certain links into native screens. onCreate reads
 * the url and title extras written by buildIntentForUrl, enables JavaScript and loads the first
 * page through loadPage. Each navigation the page starts goes through the client's handleUrl,
 * which claims it and then opens the payment flow, the home navigation screen or a lot screen,
 * reloads it through loadPage, or hands it to another app. loadPage checks connectivity and adds
 * the app's request headers for URLs that match the config.
 */
package com.tornerex.features.webview

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import androidx.databinding.DataBindingUtil
import android.net.Uri
import android.os.Bundle
import androidx.core.app.ActivityCompat
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.tornerex.R
import com.tornerex.THConfig
import com.tornerex.analytics.THInsightsManager
import com.tornerex.api.NetworkUtils
import com.tornerex.base.UpButtonAsBackActivity
import com.tornerex.base.dialog.AlertDialogFragment
import com.tornerex.containsConfigValue
import com.tornerex.databinding.ActivityWebViewBinding
import com.tornerex.features.home.NavigationActivity
import com.tornerex.features.lots.LotActivity
import com.tornerex.features.payflow.InvoiceCache
import com.tornerex.features.payflow.model.Invoice
import com.tornerex.utils.DeviceUtil
import com.tornerex.utils.GeneralUtils
import com.tornerex.utils.PaymentsUtil
import timber.log.Timber

class WebViewActivity: UpButtonAsBackActivity() {
    companion object {
        @JvmOverloads
        fun buildIntentForUrl(context: Context, url: String, title: String? = null): Intent {
            val data = Intent(context, WebViewActivity::class.java)
            data.putExtra("title", title)
            data.putExtra("url", url)
            return data
        }
    }

    private lateinit var binding: ActivityWebViewBinding
    private lateinit var url: String
    private var title: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_web_view)

        this.url = intent.extras.getString("url")
        title = intent.extras.getString("title")
        binding.webView.let {
            it.settings.javaScriptEnabled = true
            it.webViewClient = thWebViewClient
        }
        loadPage(url)
    }

    override fun onBackPressed() {
        // Back walks the page history first and closes the activity only when no history is left.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private val thWebViewClient = object : WebViewClient() {
        @TargetApi(21)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url: Uri

            request ?: return false
            url = request.url ?: return false
            return handleUrl(url)
        }

        // String-based version, called on older platforms; both versions share handleUrl.
        override fun shouldOverrideUrlLoading(view: WebView, urlString: String): Boolean {
            val url: Uri?

            url = Uri.parse(urlString) ?: return false
            return handleUrl(url)
        }

        private fun handleUrl(url: Uri): Boolean {
            Timber.d("Loading -> $url")
            try {
                // Checked in order: a non-empty native_pay_flow parameter wins over
                // native_live_now, and both win over the host match.
                val invoiceId: String? = url.getQueryParameter("native_pay_flow")
                val isLiveNow: String? = url.getQueryParameter("native_live_now")
                if (invoiceId.isNullOrEmpty().not()) {
                    handleInvoice(invoiceId = invoiceId!!, url = url.toString())
                } else if (isLiveNow.isNullOrEmpty().not()) {
                    Timber.d("Redirecting to live now")
                    startActivity(NavigationActivity.newIntent(this@WebViewActivity))
                } else {
                    val parsedConfigUrl = Uri.parse(THConfig.getBaseUrl())
                    val isFromSameDomain: Boolean = (url.host == parsedConfigUrl.host)
                    // A lot link needs the same host as the configured base URL and a path
                    // containing lots/; for example, a path of /lots/123 gives lotId 123 from the
                    // last segment.
                    val isUrlFromSameDomain: Boolean = isFromSameDomain && url.path.contains("lots/")
                    if (isUrlFromSameDomain) {
                        THInsightsManager.logMessage("User Clicked Lot from WebView")
                        val lotIdString: String = url.lastPathSegment
                        // A non-numeric last segment throws here, and the catch below then opens
                        // the URL externally.
                        val lotId = lotIdString.toLong()
                        val lotIntent: Intent = LotActivity.createIntent(this@WebViewActivity,
                                lotId, null, null)
                        ActivityCompat.startActivity(this@WebViewActivity, lotIntent, null)
                    } else if (url.isHierarchical) {
                        loadPage(url.toString())
                    } else {
                        // Non-hierarchical URIs, such as mailto: ones, are handed to another app.
                        openExternally(url)
                    }
                }
                // Returning true in every branch means the WebView never navigates by itself;
                // loads happen only through loadPage.
                return true
            } catch (ex: Exception) {
                Timber.e(ex)
                val msg = ex.localizedMessage
                THInsightsManager.logError(msg)
                // Any failure still offers the URL to another app instead of leaving the click
                // unhandled.
                openExternally(url)
                return true
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // The progress bar is hidden and the page shown after every finished load, not only
            // the first.
            binding.progressBar.visibility = View.GONE
            binding.webView.visibility = View.VISIBLE
        }

        private fun openExternally(url: Uri) {
            val browserActivity = Intent(Intent.ACTION_VIEW)
            browserActivity.data = url
            // Starts only when some app can handle the intent; otherwise the click does nothing.
            if (GeneralUtils.canResolveIntent(this@WebViewActivity, browserActivity)) {
                startActivity(browserActivity)
            }
        }

        private fun handleInvoice(invoiceId: String, url: String) {
            val invoice: Invoice? = InvoiceCache.getInstance().findById(invoiceId)
            if (invoice != null) {
                PaymentsUtil.startPaymentFlow(this@WebViewActivity, invoice.id, invoice.lotId, "My Orders Web", null)
            } else {
                Timber.d("Couldn't find invoice #" + invoiceId + ", continue with web view")
                // An invoice missing from the cache falls back to loading the same URL in the web
                // view.
                loadPage(url)
            }
        }
    }

    private fun loadPage(url: String) {
        // When the activity is finishing or there is no internet, a no-connection dialog is shown
        // instead of loading.
        if (!this.isFinishing && DeviceUtil.hasInternetAccess(this)) {
            binding.webView.loadUrl(url, this.buildHeaders(url))
        } else {
            AlertDialogFragment.newBuilder(R.string.no_connection_dialog_title, R.string.no_connection_dialog_message).setPositiveTextResId(android.R.string.ok).show(this.supportFragmentManager, AlertDialogFragment.ARG_PREFIX)
        }

    }

    private fun buildHeaders(urlString: String): Map<String, String> {
        var headers: MutableMap<String, String> = HashMap()
        // Only URLs passing containsConfigValue get the app's request headers plus
        // X-Web-View-Request set to true; all others load with an empty header map.
        if (urlString.containsConfigValue()) {
            headers = HashMap(NetworkUtils.getRequestHeaders(true))
            headers["X-Web-View-Request"] = true.toString()
        }
        return headers
    }
}
