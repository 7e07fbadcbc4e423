/*
 * Tells whether a string contains THConfig.configValue(), ignoring case.
 */
package com.tornerex

fun String.containsConfigValue(): Boolean = contains(THConfig.configValue(), true)
