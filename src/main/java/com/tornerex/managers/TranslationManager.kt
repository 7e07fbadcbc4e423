/*
 * Shared holder of translations; lookups return null until a container is set or for unknown keys.
 */
package com.tornerex.managers

object TranslationManager {
    var container: TranslationsContainer? = null
    val isLoaded get() = container != null

    var language: String? = null

    fun getTranslation(key: String) = container?.translations?.get(key)
}
