/*
 * Sends the text of each JavaScript alert() from a WebView to a JsBridge instead of showing a
 * dialog.
 */
package com.threatmetrix.TrustDefender.internal;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class JsAlertChromeClient extends WebChromeClient{

	private final String tag = DebugLog.tagFor(JsAlertChromeClient.class);

    private final JsBridge bridge;

    public JsAlertChromeClient(final JsBridge bridge){
        this.bridge=bridge;
    }

	@Override
	public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result){
		DebugLog.log(this.tag,"onJsAlert() -"+message);

        // the alert text carries the page's result back to the bridge
        bridge.getString(message);
        // Confirming releases the page's waiting script. Returning true marks the alert as
        // handled, so the WebView shows no dialog.
        result.confirm();
		return true;
    }
}
