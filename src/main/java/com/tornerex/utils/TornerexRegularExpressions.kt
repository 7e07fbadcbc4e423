package com.tornerex.utils

object TornerexRegularExpressions {
    /**
     * Build a regex that matches a certain number of characters
     *
     * @param minLength the minimum number of characters to match
     * @param maxLength the maximum number of characters to match
     * @return A regular expression pattern that matches between minLength and maxLength characters
     */
    fun buildLengthRegex(minLength: Int, maxLength: Int): String {
        val lengthPattern = "((?=.*).{min,max})"
        // Example: buildLengthRegex(8, 20) returns ((?=.*).{8,20}), with no anchors of its own.
        return lengthPattern.replace("min".toRegex(), "$minLength").replace("max".toRegex(), "$maxLength")
    }
}
