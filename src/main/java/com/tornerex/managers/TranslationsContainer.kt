/*
 * Wraps a key-to-text translation map; @Keep stops code shrinking from removing or renaming it.
 */
package com.tornerex.managers

import androidx.annotation.Keep

@Keep
data class TranslationsContainer(
    val translations: Map<String, String>
)
