/*
 * Shows the debug preferences by placing a DebugFragment in the settings layout's container.
 */
package com.tornerex.features.settings

import android.os.Bundle

import com.tornerex.R
import com.tornerex.base.BaseActivity

class DebugActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)
        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            addDebugFragment()
        }
    }

    private fun addDebugFragment() {
        supportFragmentManager.beginTransaction().add(R.id.fragment_settings, DebugFragment(), "").commit()

    }
}
