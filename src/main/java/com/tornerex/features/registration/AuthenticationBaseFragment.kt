/*
 * Shared base for the sign-in and registration screens that turns a user response into either a
 * success path or an error dialog. On success it identifies the user and records registration
 * analytics for new accounts. It then loads assets, then the app config, and finally starts the
 * app, with each step started from the previous step's LiveData observer. The layout must contain
 * a view with id progressView, which is hidden when assets arrive or when an error is shown.
 * Subclasses set signInMethod before a response arrives so that a new registration gets the right
 * label.
 */
package com.tornerex.features.registration

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tornerex.R
import com.tornerex.analytics.THAdAnalytics
import com.tornerex.analytics.THInsightsManager
import com.tornerex.api.THResponse
import com.tornerex.api.THSingleResponse
import com.tornerex.api.TornerexAPI
import com.tornerex.base.THBaseActivity
import com.tornerex.base.THBaseFragment
import com.tornerex.services.rest.objects.ErrorResponse
import com.tornerex.domain.model.user.User
import com.tornerex.domain.repository.UserManager
import com.tornerex.domain.repository.UserRepository
import com.tornerex.features.home.NavigationActivity
import com.tornerex.managers.AssetManager
import com.tornerex.utils.AnalyticsUtil
import com.tornerex.utils.KeyboardUtil
import org.jetbrains.anko.alert
import timber.log.Timber

abstract class AuthenticationBaseFragment : THBaseFragment() {

    protected lateinit var authenticationViewModel: AuthenticationViewModel
    // 1 = Facebook, 2 = Google, anything else = email
    protected var signInMethod = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tornerexApi = TornerexAPI.getUserApiService()
        // The factory passes in the repository. Scoping the view model to this fragment keeps it
        // alive across configuration changes.
        authenticationViewModel = ViewModelProviders.of(this, AuthenticationViewModelFactory(UserRepository(tornerexApi)))
                .get(AuthenticationViewModel::class.java)
    }

    protected fun handleUserResponse(thResponse: THResponse<User?>) {
        if (thResponse.isSuccess) {
            onUserAuthenticated(thResponse.data)
        } else {
            // A failed response must carry an errorResponse, because the !! throws a
            // NullPointerException when it is null.
            showRegistrationError(thResponse.errorResponse!!)
        }
    }

    /**
     * A null user is handled as a failure and shown through a default ErrorResponse.
     * logRegistrationStart runs after either branch.
     */
    open fun onUserAuthenticated(user: User?) {
        if (user != null) {
            UserManager.identifyUser(user, context)
            THAdAnalytics.provider.trackEvent(user.id)
            if (user.isRecentlyCreated()) {
                AnalyticsUtil.logRegistration(when (signInMethod) {
                    1 -> "facebook"
                    2 -> "google"
                    else -> "email"
                })
            }

            // Removing earlier observers first stops them from stacking when this runs more than
            // once. Stacked observers would save the assets and load the config once per observer.
            authenticationViewModel.assetsLiveData.removeObservers(this)
            authenticationViewModel.assetsLiveData.observe(this, Observer { response ->
                val progressView = requireView().findViewById<RelativeLayout>(R.id.progressView)
                progressView.visibility = View.GONE
                    // A failed or empty asset response only hides the progress view, so the flow
                    // stops here and the app is not started.
                    if (response.status == THSingleResponse.Status.SUCCESS && response.data != null) {
                        AssetManager.saveAssets(response.data, true)
                        loadAppConfig()
                    }
            })
            authenticationViewModel.loadAssets()
        } else {
            showRegistrationError(ErrorResponse())
        }
        THInsightsManager.logRegistrationStart()
    }

    /**
     * Starts the app on every emission, even when no config arrived. The config is saved only when
     * both the data and the network flag are present.
     */
    open fun loadAppConfig() {
        authenticationViewModel.appConfigLiveData.observe(this, Observer{ response ->
            val appConfig = response?.data
            val networkResponse = response?.isNetworkResponse
            if (response != null) {
                response.isSuccess
                if (appConfig != null && networkResponse != null) {
                    AssetManager.saveAppConfig(appConfig, networkResponse)
                }
            }
            startApp()
        })
    }

    /**
     * Network errors and empty messages show the generic unknown-error text. Any other non-empty
     * error string is shown as it is.
     */
    open fun showRegistrationError(errorResponse: ErrorResponse) {
        Timber.e("Error Registration $errorResponse")
        val errorText = errorResponse.error
        val isNetworkError = errorResponse.isNetworkError
        THInsightsManager.logRegistrationFail(
                mapOf(
                        "message" to errorResponse.error,
                        "code" to errorResponse.httpStatus))
        val activity = this@AuthenticationBaseFragment.activity
        if (isNetworkError || TextUtils.isEmpty(errorText)) {
            activity?.alert {
                titleResource = R.string.registration_error_title
                messageResource = R.string.error_unknown
                positiveButton(android.R.string.ok) {
                    it.dismiss()
                }
            }?.show()
        } else {
            activity?.alert {
                titleResource = R.string.registration_error_title
                message = errorText ?: ""
                positiveButton(android.R.string.ok) {
                    it.dismiss()
                }
            }?.show()
        }
        // The fragment must still have a view here, because requireView throws otherwise.
        val progressView = requireView().findViewById<RelativeLayout>(R.id.progressView)
        progressView.visibility = View.GONE
    }

    /**
     * A pending redirect on a THBaseActivity takes priority over opening NavigationActivity. In
     * both cases the current activity is finished afterwards.
     */
    private fun startApp() {
        Timber.d("starting app")
        activity?.let {
            if (it is THBaseActivity && it.hasPendingRedirect()) {
                it.redirectTo(it.getPendingRedirect())
            } else {
                val intent = NavigationActivity.newIntent(it)
                // CLEAR_TASK together with NEW_TASK removes the authentication screens from the
                // back stack, so Back cannot return to them.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                val progressView = requireView().findViewById<RelativeLayout>(R.id.progressView)
                KeyboardUtil.hideKeyboard(progressView)
                startActivity(intent)
            }
            it.finish()
        }
    }

    companion object
}
