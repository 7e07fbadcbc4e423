/*
 * Preference screen built from the preferences XML resource. On each resume, the build-version
 * preference, if it exists, shows the version stored in shared preferences as its summary.
 */
package com.tornerex.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.tornerex.R;
import com.tornerex.utils.SharedPreferencesUtil;

public class SettingsFragment extends PreferenceFragment {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override public void onResume() {
        super.onResume();

        // Looked up on every resume, so a changed stored version appears when the screen returns.
        Preference preference = findPreference("prefBuildVersion");
        if (preference != null) {
            String version = SharedPreferencesUtil.getBuildVersion();
            preference.setSummary(version);
        }
    }
}
