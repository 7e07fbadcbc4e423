/*
 * Small Uri helpers for deep links. They classify a link by its host and collect bracketed query
 * parameters into a Bundle, treating a null Uri as no match.
 */
package com.tornerex.push

import android.net.Uri
import android.os.Bundle

fun Uri?.isSignupParamsLink() = this?.host == "signup_params"

fun Uri?.isHomeLink() = this?.host == "home"

fun Uri?.isNotHomeLink() = this != null && !isHomeLink()

fun Uri?.getTokenParams() = this?.parseQueryParams("token")

/**
 * Collects each key[sub]=value pair whose key matches into the bundle, stored under sub. For
 * ?token[a]=1&token[b]=2&x=3 with key "token" the result is {a: "1", b: "2"}. Values stay
 * URL-encoded, and a null Uri or query gives an empty bundle.
 */
fun Uri?.parseQueryParams(key: String): Bundle {
    val regex = Regex("^(.*)\\[(.*)]\$")
    val bundle = Bundle()

    this?.encodedQuery?.apply {
        split("&")
                .filter { it.substringBefore("=").matches(regex) && it.substringBefore("=").substringBefore("[") == key }
                .forEach { 
                    val value = it.substringAfter("=")
                    val keyMatch = regex.find(it.substringBefore("="))
                    bundle.putString(keyMatch!!.value.substringAfter("[").substringBefore("]"), value)
                }
    }

    return bundle
}
