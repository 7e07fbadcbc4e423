/*
 * Shows the settings screen by placing a SettingsFragment, tagged with its class name, in the
 * activity's container.
 */
package com.tornerex.features.catalogs.search

import android.os.Bundle
import com.tornerex.R
import com.tornerex.base.UpButtonAsBackActivity
import com.tornerex.features.settings.SettingsFragment

class SettingsActivity : UpButtonAsBackActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_settings)

    // After recreation the fragment manager restores the existing fragment, so adding again would
    // duplicate it.
    if (savedInstanceState == null) {
      supportFragmentManager.beginTransaction()
              .add(R.id.fragment_settings, SettingsFragment(), SettingsFragment::class.java.simpleName)
              .commit()
    }
  }
}
