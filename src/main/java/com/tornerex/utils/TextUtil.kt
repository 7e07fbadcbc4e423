package com.tornerex.utils

import android.content.Context
import android.text.Html
import java.util.Locale

object TextUtil {

    /**
     * The locale the context's resources use.
     */
    @JvmStatic
    fun getLocale(context: Context): Locale = context.resources.configuration.locale

    /**
     * "12/25" gives "1225".
     */
    @JvmStatic
    fun stripNonDigits(text: String): String = text.replace(Regex("\\D"), "")

    /**
     * The server's text may carry simple HTML (bold, links, line breaks): it is rendered. Null
     * gives an empty text.
     */
    @JvmStatic
    fun formatText(text: String?): CharSequence = if (text.isNullOrEmpty()) "" else Html.fromHtml(text)
}
