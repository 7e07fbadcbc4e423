package com.raltetia.roktsdk.internal.linkscreen

/**
 * True only for inline HTML data urls, not network pages. The prefix check is case-sensitive.
 */
internal fun String.isCustomErrorMessage() = startsWith("data:text/html")
