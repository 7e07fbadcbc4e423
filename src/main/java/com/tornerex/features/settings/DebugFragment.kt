/*
 * Builds the debug preference screen from an XML resource, adds a reset action, and adds one
 * switch per field of AssetManager.experiments, each saving its Boolean under the field's key in
 * shared preferences. Once the activity is created, the env list is wired so that picking an entry
 * sets THConfig.type and logs out. When logout finishes, the splash screen starts as the only
 * activity. Reset removes every experiment key and the app config, then asks for a restart.
 */
package com.tornerex.features.settings

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.widget.Toast

import androidx.appcompat.view.ContextThemeWrapper
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.tornerex.R
import com.tornerex.THConfig
import com.tornerex.THConfigurationType
import com.tornerex.features.home.asynctasks.LogoutTask
import com.tornerex.features.home.asynctasks.LogoutTaskListener
import com.tornerex.features.splash.SplashActivity
import com.tornerex.managers.AssetManager
import com.tornerex.utils.GsonUtil
import com.tornerex.utils.SharedPreferencesUtil
import com.tornerex.utils.getAsBoolean

import timber.log.Timber

class DebugFragment : PreferenceFragmentCompat(), Preference.OnPreferenceChangeListener {
    /**
     * Serves only the env list: it parses the chosen value as a THConfigurationType name, which
     * works because onActivityCreated sets the entry values to the enum names.
     */
    private val preferenceChangeListener = object : Preference.OnPreferenceChangeListener {
        override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
            THConfig.type = THConfigurationType.valueOf(newValue.toString())
            LogoutTask.logout(activity, logoutListener)
            return true
        }
    }

    private val logoutListener = object : LogoutTaskListener {
        override fun onLogoutFinished() {
            val intent = Intent(activity, SplashActivity::class.java)
            // NEW_TASK with CLEAR_TASK and CLEAR_TOP leaves the splash screen as the only activity,
            // so no screen from the old environment stays open.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }
    }

    /**
     * Shared by every experiment switch: it writes the new value under the switch's key and
     * returns true so the switch keeps it. The Boolean cast throws if a non-Boolean preference is
     * wired here.
     */
    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        Timber.i("PreferenceFragment: Changed $preference - $newValue")
        val preferenceEditor = SharedPreferencesUtil.getPreferences().edit()
        return preferenceEditor.putBoolean(preference?.key, newValue as Boolean).run { apply(); true }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_debug)

        (findPreference<Preference>("reset")
                ?: throw IllegalArgumentException("Preference `reset` can't be cast to ${Preference::class.java.simpleName}"))
                .setOnPreferenceClickListener {
                    clearPreferences()
                    true
                }

        // Resolves the tornerex_action_bar_size attribute and uses its resource id as the theme
        // for the preferences created in code below.
        val customTheme = TypedValue()
        activity?.theme?.resolveAttribute(R.attr.tornerex_action_bar_size, customTheme, true)
        val themedContext = ContextThemeWrapper(activity, customTheme.resourceId)

        // Add experiment switches dynamically
        val experiments = AssetManager.experiments

        val experimentsCategory = PreferenceCategory(themedContext)
        experimentsCategory.title = "Experiments"
        preferenceScreen.addPreference(experimentsCategory)

        // Serializing the experiments object to a JSON tree turns each field into a key. When
        // getAsBoolean gives null for a key, its switch starts off.
        val map = GsonUtil.gson.toJsonTree(experiments)
        map.asJsonObject?.keySet()?.forEach { const ->
            val on = map.asJsonObject?.getAsBoolean(const) ?: false

            // For example, a key new_home gets the title "new home", while the key and summary
            // keep the underscores.
            val title = const.replace("_", " ")
            Timber.i("PreferenceFragment: $const -- ${map.asJsonObject?.get(const)}")

            SwitchPreferenceCompat(themedContext).apply {
                key = const
                summary = const
                this.title = title

                // The default is used only while nothing is stored under this key yet; a value
                // saved by onPreferenceChange takes precedence.
                setDefaultValue(on)
                onPreferenceChangeListener = this@DebugFragment
            }.also { experimentsCategory.addPreference(it) }
        }
    }

    private fun clearPreferences() {
        val experiments = AssetManager.experiments

        val gson: Gson? = GsonUtil.gson
        // Round-tripping through JSON yields the same field names as onCreatePreferences, so the
        // removed keys match the switch keys.
        val experimentsJson: JsonObject? = gson?.fromJson(gson.toJson(experiments), JsonObject::class.java)

        experimentsJson?.keySet()?.forEach { const ->
            SharedPreferencesUtil.remove(const)
        }
        SharedPreferencesUtil.removeAppConfig()
        Toast.makeText(context, "Restart the app for these changes to take effect.", Toast.LENGTH_LONG).show()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (findPreference<Preference>("env") as ListPreference).apply {
            onPreferenceChangeListener = preferenceChangeListener
            entryValues = THConfigurationType.values().map { it.name }.toTypedArray()
        }
    }
}
