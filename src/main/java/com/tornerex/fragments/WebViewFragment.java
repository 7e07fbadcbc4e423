/*
 * Hosts a WebView that loads the URL passed in its arguments, with JavaScript enabled and
 * FragmentWebViewClient handling navigation and headers. During the first load the progress bar
 * shows and the WebView stays hidden until the client's onPageFinished swaps them. onDestroyView
 * detaches and destroys the WebView.
 */
package com.tornerex.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tornerex.R;
import com.tornerex.activities.BaseActivity;

public class WebViewFragment extends Fragment {
    static final String CLASS_NAME = WebViewFragment.class.getName();

    private String title, url;
    private BaseActivity activity;

    private FrameLayout webContainer;
    private WebView webView;
    private FragmentWebViewClient webViewClient;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_webview, container, false);

        activity = (BaseActivity)this.getActivity();

        // Set the title
        if (this.getArguments().containsKey("TITLE")) {
            title = this.getArguments().getString("TITLE");
        } else {
            title = "";
        }

        progressBar = (ProgressBar)view.findViewById(R.id.progress);
        webContainer = (FrameLayout)view.findViewById(R.id.web_container);
        webView = (WebView)view.findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The client shares this view's WebView and progress bar so that it can swap them when a
        // page finishes.
        webViewClient = new FragmentWebViewClient(this, activity, webView, progressBar);
        webView.setWebViewClient(webViewClient);

        if (this.getArguments().containsKey("URL")) {
            url = this.getArguments().getString("URL");
        }

        // If url is set respectively set the headers if necessary
        if (!TextUtils.isEmpty(url)) {
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

            webViewClient.loadUrl(webView, url, activity);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // The WebView is taken out of its container before destroy, so the destroyed view is
            // no longer attached to the hierarchy.
            webContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }

        super.onDestroyView();
    }
}
