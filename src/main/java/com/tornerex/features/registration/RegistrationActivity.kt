/*
 * Hosts the registration flow in one frame, swapping between a sign-up fragment and
 * RegistrationFragment in its sign-in (3), sign-up (4) and password-reset (5) modes as the
 * fragments report events through the two listener interfaces. Deep-link data is read through
 * deepLinkBundle, which also clears the intent's data URI. handleDeepLink then copies the string
 * values in sign_up_params into signUpParams and may show sign-up with token parameters taken from
 * a redirect URI. signUpParams is the shared state: RegistrationFragment fetches it through
 * getRegistrationData and sends it with login and registration requests.
 */
package com.tornerex.features.registration

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.collection.ArrayMap
import com.tornerex.R
import com.tornerex.analytics.THInsightsManager
import com.tornerex.base.BaseActivity
import com.tornerex.push.DeepLinkHandler
import com.tornerex.push.getTokenParams

class RegistrationActivity : BaseActivity(), OnRegistrationInteractionListener, OnSignUpInteractionListener {

    /**
     * getRegistrationData hands out this same instance, so entries added later by handleDeepLink
     * are visible to any caller that kept the reference.
     */
    val signUpParams = ArrayMap<String, String>()

    override fun getRegistrationData(): MutableMap<String, String> {
        return signUpParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)
    }

    override fun onResume() {
        super.onResume()
        THInsightsManager.logRegistrationViewed()
    }

    override val isFinishOnBack: Boolean
        get() = false

    override val deepLinkBundle: Bundle?
        get() {
            val intent = intent
            // Extraction runs before the data is cleared, so the returned bundle holds the link
            // parameters while the activity's intent afterward carries a null data URI.
            val bundle = DeepLinkHandler.extractLinkParams(intent)

            // Clear the deep link data from the intent
            intent.data = null
            return bundle
        }

    override fun showSignUpScreen(bundle: Bundle?) {
        showSignUp(null)
    }

    override fun handleDeepLink(bundle: Bundle?, showSignUpScreenFirst: Boolean) {
        var authPageBundle: Bundle? = null
        // Only string values are copied; a key whose value is null or not a string is skipped, so
        // a null stored by buildExtras never enters signUpParams.
        bundle?.getBundle("sign_up_params")?.let {
            it.keySet().forEach { key ->
                it.getString(key)?.let { value -> signUpParams[key] = value }
            }
        }
        val uri = bundle?.getParcelable("redirect") as Uri?
        if (uri != null) {
            // user_secret is added only when a redirect URI exists, the token is non-empty and
            // getTokenParams returned a bundle; otherwise authPageBundle stays as returned,
            // possibly null.
            authPageBundle = uri.getTokenParams()
            bundle?.getString("token")?.takeIf { it.isNotEmpty() }?.let { authPageBundle?.putString("user_secret", it) }
        }
        // When the sign-up screen is to be shown first, nothing is displayed here even if token
        // parameters were built.
        if (!showSignUpScreenFirst) {
            showSignUp(authPageBundle)
        }
    }

    fun showSignUp(tokenParams: Bundle?) {
        supportFragmentManager.beginTransaction().replace(
            R.id.main_frame,
            SignUpFragment.newInstance(tokenParams),
            SignUpFragment.getTag()
        )
            .commit()
    }

    override fun onSignUpComplete() {
        // The tag is the fragment tag plus the mode number, e.g. RegistrationFragment-3 for
        // sign-in; the lookup keeps a second sign-in screen from being stacked when one is already
        // in the manager.
        val email = RegistrationFragment.tag + "-3"
        val fragment = supportFragmentManager.findFragmentByTag(email)
        if (fragment !is RegistrationFragment) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_frame, RegistrationFragment.newInstance(3), email)
                .addToBackStack(null)
                .commit()
        }
    }

    override fun onSignUpSubmitted() {
        val password = RegistrationFragment.tag + "-4"
        // Each step is added to the back stack, so back returns to the screen that was replaced.
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_frame, RegistrationFragment.newInstance(4), password)
            .addToBackStack(null)
            .commit()
    }

    override fun onRegistrationInput(email: String) {
        val numbers = RegistrationFragment.tag + "-5"
        // The typed email is forwarded so the reset screen opens with it prefilled.
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_frame, RegistrationFragment.newInstance(5, email), numbers)
            .addToBackStack(null)
            .commit()
    }

    companion object {

        fun createIntent(context: Context, tokenParams: Map<String, String?>? = null): Intent {
            val intent = Intent(context, RegistrationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // CLEAR_TASK combined with NEW_TASK removes the activities of any existing task, so
            // the registration screen starts as the root of a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Extras are stored under sign_up_params, the same key handleDeepLink reads from its
            // bundle.
            tokenParams?.let { intent.putExtra("sign_up_params", buildExtras(it)) }
            return intent
        }

        private fun buildExtras(params: Map<String, String?>?): Bundle {
            val bundle = Bundle()
            // Null map values are put as null strings; a null map yields an empty bundle.
            params?.entries?.forEach {
                bundle.putString(it.key, it.value)
            }
            return bundle
        }

    }

}
