/*
 * Helpers for the link screen's web view: deciding which load errors close the screen, and
 * swapping in a local error page.
 */
@file:JvmName("LinkWebViewClientKt")

package com.rokt.roktsdk.internal.linkscreen

import android.webkit.WebView

import com.rokt.roktsdk.internal.util.Constants

internal fun errorShouldCloseBrowser(errorMessage: String) =
    errorMessage.contains("ERR_UNKNOWN_URL_SCHEME") ||
            errorMessage.contains("ERR_NAME_NOT_RESOLVED")

internal fun WebView.showCustomError() =
    loadData(Constants.ERROR_HTML, "text/html; charset=utf-8", "UTF-8")
