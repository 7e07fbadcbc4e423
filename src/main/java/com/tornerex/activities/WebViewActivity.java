/*
 * Shows a URL in a WebViewFragment placed in fragment_container, with an optional toolbar title.
 * Callers use createIntent or start, which store "url" and "title" extras; onCreate copies them
 * into the fragment's "URL" and "TITLE" arguments. The Up button is routed through onBackPressed,
 * so it acts like back.
 */
package com.tornerex.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.tornerex.R;
import com.tornerex.fragments.WebViewFragment;

public class WebViewActivity extends BaseActivity {

    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    public static void start(Context context, String url, String title) {
        context.startActivity(createIntent(context, url, title));
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Change the title
        if (getIntent().getStringExtra("title") != null && getIntent().getStringExtra("title").length() > 0) {
            setToolbarTitle(getIntent().getStringExtra("title"));
        }

        // Create the fragment for browsing URLs
        WebViewFragment frag = new WebViewFragment();

        // Create the args object
        Bundle args = new Bundle();
        // The intent extras use lowercase keys while the fragment arguments use uppercase ones; a
        // missing url is passed on as null.
        args.putString("URL", getIntent().getStringExtra("url"));
        args.putString("TITLE", getIntent().getStringExtra("title"));
        frag.setArguments(args);

        getSupportFragmentManager()
                .a()
                .a(R.id.fragment_container,frag)
                .b();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up is handled as a back press, and the item is still passed on to super
                // afterwards.
                onBackPressed();

                return super.onOptionsItemSelected(item);

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
