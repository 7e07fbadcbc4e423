/*
 * Defines the shared base for slot elements: identity by id and type, ordering by priority, and
 * localization of translation keys against the element's JSON parameters. getTranslationKey picks
 * a plural variant while a key is parsed, getTranslationValue fills %{name} placeholders in a
 * translation from parameters, and getLocalizedValue keeps that result per key for the element's
 * lifetime.
 */
package com.tornerex.models.slots.element

import android.os.Parcelable
import android.util.ArrayMap
import com.google.gson.JsonObject
import com.tornerex.managers.TranslationManager
import com.tornerex.utils.AnalyticsUtil
import com.tornerex.utils.getString
import com.tornerex.utils.isJsonNotNull
import java.util.regex.Pattern

abstract class Element constructor(
        val id: String,
        val type: String,
        val priority: Int,
        parameters: JsonObject?,
        internal val overrideGroups: List<String>?) : Parcelable, Comparable<Element> {

    companion object {
        const val BID_BUTTON = "bid-button"
        const val BID_COUNT = "bid-count"
        const val BODY = "body"
        const val DISCOUNT = "discount"
        const val HIGH_BIDDER = "high-bidder"
        const val IMAGE = "image"
        const val LOT_IMAGE = "lot-image"
        const val LOT_TITLE = "lot-title"
        const val RATING_AVG = "rating-avg"
        const val RATING_COUNT = "rating-count"
        const val RETAIL = "retail"
        const val SCARCITY = "scarcity"
        const val SLOT_HEADER = "slot-header"
        const val STOPWATCH = "stopwatch"
        const val TEXT = "text"

        /**
         * Matches %{name} placeholders; group 1 is the parameter name looked up in params.
         */
        private val placeholderPattern: Pattern = Pattern.compile("%\\{([A-z0-9_\\-]+)\\}")

        /**
         * Gets the matching value from the TranslationManager
         * @param translationKey the TranslationKey of the value to return
         * @param params the parameters to be placed into the localized string
         *
         * @returns the localized text or null if localization failed
         */
        fun getTranslationValue(translationKey: String, params: JsonObject?): String? {
            // Example: translation "Bid %{n} times" with params {"n": 3} yields "Bid 3 times"; a
            // param that is an object contributes its entry for the current language. Without
            // params the raw translation, or null, is returned unchanged.
            var value = TranslationManager.getTranslation(translationKey)
            if (value != null && params != null) {
                val matcher = placeholderPattern.matcher(value)
                // The matcher scans the original text while value is rewritten, and String.replace
                // swaps every occurrence of the placeholder at once.
                while (matcher.find()) {
                    val wholeMatch = matcher.group()
                    val paramElement = params.get(matcher.group(1))
                    // A missing or JSON-null parameter is reported to analytics and its
                    // placeholder removed, so the caller still gets text.
                    if (paramElement == null || !paramElement.isJsonNotNull()) {
                        AnalyticsUtil.logException(ElementTranslationValueException(
                                "Unable to localize [Key: $translationKey|Value: $value] from params: $params"))
                        value = value?.replace(wholeMatch, "")
                        if (value == null) return null
                    } else if (value != null) {
                        val paramValue: String = if (paramElement.isJsonObject) {
                            paramElement.asJsonObject.get(TranslationManager.language)?.asString
                                    ?: ""
                        } else if (paramElement.isJsonPrimitive) {
                            paramElement.asString ?: ""
                        } else {
                            ""
                        }
                        value = value.replace(wholeMatch, paramValue)
                    } else {
                        return null
                    }
                }
                return value
            } else {
                return value
            }
        }

        /**
         * Returns the translation key, but if it ends in ".other", we look up the count_key and switch to the
         * ".zero" or ".one" key when the count is 0 or 1.
         */
        fun getTranslationKey(json: JsonObject, fieldKey: String, params: JsonObject?): String {
            var translationKey = json.getString(fieldKey)
            // We need to do a different lookup depending on the count
            if (translationKey.endsWith(".other")) {
                // The count lives under a sibling field, e.g. title_key gives title_count_key,
                // whose own translation filled from params must be exactly "0" or "1";
                // "lots.bids.other" with count "1" becomes "lots.bids.one", and any other count
                // keeps .other.
                val countKey = fieldKey.replace("_key", "_count_key")
                val translationCount = json.getString(countKey)

                val countValue = Element.getTranslationValue(translationCount, params)

                if (countValue != null) {
                    when (countValue) {
                        "0" -> translationKey = translationKey.replace(".other", ".zero")
                        "1" -> translationKey = translationKey.replace(".other", ".one")
                    }
                }
            }
            return translationKey
        }
    }

    /**
     * Mutable, but values already cached in localizedValues are not refreshed when it changes.
     */
    internal var parameters: JsonObject? = parameters
    private val localizedValues = ArrayMap<String, String>()

    override fun compareTo(other: Element): Int {
        return priority.compareTo(other.priority)
    }

    /**
     * Equality and hashCode both use only id and type, so elements with different priority or
     * parameters compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Element) return false

        return id == other.id && type == other.type
    }

    override fun hashCode(): Int {
        return 31 * id.hashCode() + type.hashCode()
    }

    /**
     * Gets and caches the translation value
     *
     * @param translationKey the translation key to fetch
     */
    fun getLocalizedValue(translationKey: String): String {
        val value: String
        // Empty results are cached too, so a key that failed to translate is not looked up again
        // for this element.
        if (localizedValues.containsKey(translationKey)) {
            value = localizedValues[translationKey] ?: ""
        } else {
            value = getTranslationValue(translationKey, parameters) ?: ""
            localizedValues[translationKey] = value
        }

        return value
    }
}
