package com.rokt.roktsdk.internal.util

object Constants {

    /** What a diagnostic sent to the server is about. */
    enum class DiagnosticsErrorType { WEBVIEW, VIEW, INIT, EXECUTE, EVENT }

    /** Shown by the link screen in place of a page that could not be loaded. */
    const val ERROR_HTML =
        "<html><body style=\"font-family:sans-serif;text-align:center;padding-top:48px\">" +
            "<p>This page could not be loaded.</p></body></html>"
}
