/*
 * Shows the app settings from an XML resource and fills in the build version name and code.
 * Tapping the push notification item opens the intent from newAppNotificationsIntent, and the beta
 * category is removed before display. Each required preference is looked up by key, and a missing
 * one throws IllegalArgumentException.
 */
package com.tornerex.features.settings

import android.os.Bundle

import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen

import com.tornerex.R
import com.tornerex.utils.GeneralUtils
import com.tornerex.utils.newAppNotificationsIntent

class SettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) = setPreferencesFromResource(R.xml.preferences, rootKey)

    /**
     * Runs after super.onCreate, which calls onCreatePreferences, so the preferences exist by the
     * time they are looked up here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (findPreference<Preference>("prefBuildVersion")
                ?: throw IllegalArgumentException("Preference `prefBuildVersion` can't be cast to ${Preference::class.java.simpleName}")).run {
            summary = GeneralUtils.getVersionName(context)
        }

        (findPreference<Preference>("prefBuildVersionCode")
                ?: throw IllegalArgumentException("Preference `prefBuildVersionCode` can't be cast to ${Preference::class.java.simpleName}")).run {
            summary = GeneralUtils.getVersionCode(context).toString()
        }

        (findPreference<Preference>("prefIsAllowPushNotifications")
                ?: throw IllegalArgumentException("Preference `prefIsAllowPushNotifications` can't be cast to ${Preference::class.java.simpleName}")).run {

            setOnPreferenceClickListener {
                // Starts the intent only if some activity can handle it; otherwise the tap is
                // still consumed by returning true.
                if (GeneralUtils.canResolveIntent(context, requireContext().newAppNotificationsIntent())) {
                    this@SettingsFragment.startActivity(requireContext().newAppNotificationsIntent())
                }
                true
            }
        }

        // Hide the beta category
        val screen = findPreference<Preference>("prefScreen") as? PreferenceScreen
                ?: throw IllegalArgumentException("Preference `prefScreen` can't be cast to ${PreferenceScreen::class.java.simpleName}")
        val betaCategory = findPreference<Preference>("preferenceBeta") as? PreferenceCategory
                ?: throw IllegalArgumentException("Preference `preferenceBeta` can't be cast to ${PreferenceCategory::class.java.simpleName}")
        // Clears the category's children and then drops the category itself, so neither it nor its
        // items are shown.
        betaCategory.removeAll()
        screen.removePreference(betaCategory)
    }

    companion object {
        const val TAG: String = "SettingsFragment"
    }
}
