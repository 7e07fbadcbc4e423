/*
 * Builds lookup tables from every ISO country code that Locale knows, once, when the object is
 * first used. Entries are keyed by ISO alpha-3 code, English name and default-locale name,
 * alongside a sorted list of default-locale names. Unknown keys give null. Display names come from
 * the default locale at that moment.
 */
package com.tornerex.utils

import android.util.ArrayMap
import java.util.LinkedList
import java.util.Locale

object CountryUtil {
    /**
     * Java callers' handle on the object.
     */
    @JvmField
    val instance = this

    /**
     * Keys are exact and case-sensitive. When two countries share a key, the later one in the loop
     * replaces the earlier.
     */
    private val isoAlpha3Locales: MutableMap<String, Locale> = ArrayMap()
    private val englishNameLocales: MutableMap<String, Locale> = ArrayMap()
    private val displayNameLocales: MutableMap<String, Locale> = ArrayMap()

    private val countryNames: List<String>

    init {
        val names = LinkedList<String>()
        for (isoCode in Locale.getISOCountries()) {
            // The empty language makes displayName the country name alone.
            val locale = Locale("", isoCode)
            names.add(locale.displayName)
            // For example "AU" is stored under "AUS".
            isoAlpha3Locales.put(locale.isO3Country, locale)
            displayNameLocales.put(locale.displayName, locale);
            englishNameLocales.put(locale.getDisplayCountry(Locale.ENGLISH), locale)
        }
        // The sort is plain String order, not locale collation.
        countryNames = names.sorted()
    }

    fun getCountryNames(): List<String> = countryNames

    fun getAllCountryNames(): List<String> = countryNames

    /**
     * Returns the two-letter code, so "Australia" gives "AU".
     */
    fun getCountryCodeByName(countryName: String?): String? = englishNameLocales[countryName]?.country

    fun getIso3ByDisplayName(displayName: String?): String? = displayNameLocales[displayName]?.isO3Country

    fun getEnglishNameByIso3(iso: String): String? = isoAlpha3Locales[iso]?.getDisplayName(Locale.ENGLISH)

    fun getDisplayNameByIso3(countryISO3: String): String? = isoAlpha3Locales[countryISO3]?.displayName

    fun getDisplayNameByEnglishName(countryName: String): String? = englishNameLocales[countryName]?.displayName

    fun isAustralia(country: String?) : Boolean {
        // Locale.ROOT keeps the comparison independent of the device locale. A null country gives
        // false.
        val upperCased = country?.toUpperCase(Locale.ROOT)
        return upperCased == "AUSTRALIA" || upperCased == "AUS"
    }

    fun isUnitedStates(country: String?) : Boolean {
        val upperCased = country?.toUpperCase(Locale.ROOT)
        return upperCased == "UNITED STATES" || upperCased == "USA"
    }

    fun isCanada(country: String?) : Boolean {
        val upperCased = country?.toUpperCase()
        return upperCased == "CANADA" || upperCased == "CAN"
    }
}
