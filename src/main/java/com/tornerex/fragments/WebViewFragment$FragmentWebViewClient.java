/*
 * Routes every link that a WebViewFragment's page follows. Invoice links open native payment when
 * the invoice is cached, live-now links open the auctions screen, non-web schemes go to another
 * app, and everything else is loaded again through loadUrl. loadUrl attaches app request headers
 * only when the URL's host is the configured host or one of its subdomains. When the URL is null
 * or the activity is finishing, it shows an error dialog instead. onPageFinished reveals the
 * WebView that the fragment hides during loading.
 */
package com.tornerex.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tornerex.R;
import com.tornerex.activities.BaseActivity;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.network.Hosts;
import com.tornerex.network.NetworkUtils;
import com.tornerex.payflow.InvoiceCache;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.PaymentsUtil;

import java.util.Map;

class FragmentWebViewClient extends WebViewClient {
    BaseActivity activity;
    WebView webView;
    ProgressBar progressBar;
    final WebViewFragment fragment;

    public FragmentWebViewClient(final WebViewFragment fragment,  BaseActivity activity, WebView webView, ProgressBar progressBar) {
        this.fragment = fragment;
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AnalyticsUtil.log("Trying to load - " + url);
        Uri uri = Uri.parse(url);

        String invoiceId = null;
        String live = null;
        try {
            // For a non-hierarchical URI such as mailto:, getQueryParameter throws
            // UnsupportedOperationException; both values then stay null and the scheme check below
            // handles the link.
            invoiceId = uri.getQueryParameter("native_pay_flow");
            live = uri.getQueryParameter("native_live_now");
        } catch (UnsupportedOperationException e) {
            AnalyticsUtil.logException(e);
        }

        // The order sets priority: an invoice parameter wins over native_live_now.
        if (!TextUtils.isEmpty(invoiceId)) {
            openInvoice(url, invoiceId);
        } else if (!TextUtils.isEmpty(live)) {
            Intent intent = NavigationActivity.createAuctionsIntent(activity, null, null);
            fragment.startActivity(intent);

            // Zero animations make the switch to the auctions screen immediate.
            activity.overridePendingTransition(0, 0);
        } else if (uri.getScheme() != null && !"http".equalsIgnoreCase(uri.getScheme())
                && !"https".equalsIgnoreCase(uri.getScheme())) {
            // Non-web schemes such as mailto: and tel: are handed to another app.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                AnalyticsUtil.logException(e);
            }
        } else {
            loadUrl(webView, url, activity);
        }

        // Always true, so the WebView never follows a link by itself; any page it does load goes
        // through loadUrl and gets headers.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    protected void loadUrl(WebView webView, String url, BaseActivity activity) {
        Map<String, String> headers = buildHeaders(url);

        // A finishing activity also gets the empty-URL dialog.
        if (url != null && !activity.isFinishing()) {
            webView.loadUrl(url, headers);
        } else {
            AnalyticsUtil.log("Url is null");
            AlertDialogFragment.Builder alertDialogFragmentBuilder = AlertDialogFragment.builderWithResIds(R.string.web_view_title,
                    R.string.web_view_empty_url_error);
            alertDialogFragmentBuilder.setPositiveBtnTextResId(android.R.string.ok);
            alertDialogFragmentBuilder.show(activity.getSupportFragmentManager(), WebViewFragment.CLASS_NAME);
        }
    }

    private void openInvoice(String url, String invoiceId) {
        Invoice invoice = InvoiceCache.getInstance().findInvoiceById(invoiceId);

        if (invoice != null) {
            // Lets pay for the invoice
            PaymentsUtil.startPayment(activity, invoice, "My Orders Web");
        } else {

            // Fall back to the web page and report the missing invoice
            AnalyticsUtil.logException(new RuntimeException("Can't find the invoice, continue with web"));
            // Falls back to the web page when InvoiceCache has no invoice with this id.
            loadUrl(webView, url, activity);
        }
    }

    /**
     * Builds the extra request headers for urls on our own host, null for any other url.
     */
    private Map<String,String> buildHeaders(String url) {
        Map<String,String> headers = null;

        if (isHostUrl(url)) {
            // The returned map must accept put, since the marker header is added to it.
            headers = NetworkUtils.getRequestHeaders(true);
            headers.put("X-Web-View-Request", "true");
        }

        return headers;
    }

    /**
     * Covers the locale-free toLowerCase calls below.
     */
    @SuppressLint("DefaultLocale")
    private boolean isHostUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String urlHost = Uri.parse(url).getHost();
        String host = Hosts.getHost();
        if (TextUtils.isEmpty(urlHost) || TextUtils.isEmpty(host)) {
            return false;
        }

        String hostName = Uri.parse(host.contains("://") ? host : "http://" + host).getHost();
        if (TextUtils.isEmpty(hostName)) {
            return false;
        }

        urlHost = urlHost.toLowerCase();
        hostName = hostName.toLowerCase();
        return urlHost.equals(hostName) || urlHost.endsWith("." + hostName);
    }
}
