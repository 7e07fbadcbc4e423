/*
 * Accepts a listener without keeping it and answers false for every key.
 */
package com.tornerex.config

object RemoteConfig {
    fun registerListener(onRemoteFetchCompleteListener: OnRemoteFetchCompleteListener) {
    }

    fun getBoolean(key: String): Boolean {
        return false
    }

}
