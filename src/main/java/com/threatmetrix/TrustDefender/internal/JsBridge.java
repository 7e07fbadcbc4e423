package com.threatmetrix.TrustDefender.internal;

// Receiver of a web page's result, from JsAlertChromeClient.
interface JsBridge {
    void getString(String text);
}
