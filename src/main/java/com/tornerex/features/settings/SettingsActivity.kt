/*
 * Hosts the main settings screen, adding a SettingsFragment under its TAG into the settings
 * layout's container.
 */
package com.tornerex.features.settings

import android.os.Bundle

import androidx.preference.PreferenceFragmentCompat

import com.tornerex.R
import com.tornerex.base.BaseActivity

class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)

        lateinit var fragment: PreferenceFragmentCompat
        // Only a null saved state adds the fragment; on recreation the fragment manager restores
        // the tagged fragment, and the local variable stays unassigned.
        when (savedInstanceState) {
            null -> {
                fragment = SettingsFragment()
                supportFragmentManager.beginTransaction()
                        .add(
                                R.id.fragment_settings,
                                fragment,
                                SettingsFragment.TAG
                        )
                        .commit()
            }
        }
    }

}
