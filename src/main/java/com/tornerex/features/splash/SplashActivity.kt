/*
 * Runs the launch sequence: connectivity check, assets, app config, upgrade check, deep-link
 * resolution, then routing to home or registration. Each stage starts the next from inside a
 * LiveData observer, so the order is fixed and a failed stage stops the chain. A deep link is
 * taken from the launch intent, a deferred link cached on the user, or an app link in the intent.
 * If none is handled, a deferred app link is fetched, and its result reaches the appLinkData
 * observer registered in onCreate. Signup query parameters held by SplashViewModel are forwarded
 * to the next screen.
 */
package com.tornerex.features.splash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.facebook.applinks.AppLinkData
import com.tornerex.R
import com.tornerex.THApplication
import com.tornerex.analytics.THAdAnalytics
import com.tornerex.analytics.THAnalyticsSource
import com.tornerex.analytics.THInsightsManager
import com.tornerex.api.NetworkErrorDialogFragment
import com.tornerex.api.OnRetryListener
import com.tornerex.api.THSingleResponse
import com.tornerex.api.TornerexAPI
import com.tornerex.base.THBaseActivity
import com.tornerex.services.rest.objects.ErrorResponse
import com.tornerex.domain.repository.UserManager
import com.tornerex.domain.repository.UserRepository
import com.tornerex.features.home.NavigationActivity
import com.tornerex.features.home.asynctasks.LogoutTask
import com.tornerex.features.home.asynctasks.LogoutTaskListener
import com.tornerex.features.registration.RegistrationActivity
import com.tornerex.managers.AssetManager
import com.tornerex.managers.ExperimentManager
import com.tornerex.push.isNotHomeLink
import com.tornerex.push.isSignupParamsLink
import com.tornerex.utils.AnalyticsUtil
import com.tornerex.utils.DeviceUtil
import com.tornerex.utils.GeneralUtils
import com.tornerex.utils.SharedPreferencesUtil
import org.jetbrains.anko.bundleOf
import timber.log.Timber

/**
 * Implements LogoutTaskListener so that the logout started when an error dialog is dismissed comes
 * back to onLogoutFinished.
 */
class SplashActivity : THBaseActivity(), LogoutTaskListener {

    private lateinit var viewModel: SplashViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        THInsightsManager.startAppStartupTrace()

        viewModel = ViewModelProviders.of(this, SplashViewModelFactory(UserRepository(TornerexAPI.getUserApiService()))).get(SplashViewModel::class.java)
        // The observer is registered before any loading starts, because fetchDeferredDeepLink
        // delivers its result only through appLinkData.
        observeAppLinks()
        AnalyticsUtil.syncNotificationChannelStatus(this)
    }

    /**
     * Both entry points from the base activity restart the whole chain.
     */
    override fun onNewArguments(args: Bundle?, isUpdate: Boolean) {
        super.onNewArguments(args, isUpdate)
        checkNetworkAndLoad()
    }

    override val deepLinkBundle: Bundle?
        get() = null

    override val isFinishOnBack: Boolean
        get() = false

    override fun onBundleReceived(bundle: Bundle?) {
        super.onBundleReceived(bundle)
        checkNetworkAndLoad()
    }

    /**
     * After that logout, registration opens only when React registration is off; otherwise the
     * activity stays as it is.
     */
    override fun onLogoutFinished() {
        if (!ExperimentManager.isReactRegistrationEnabled) {
            startRegistration()
        }
    }

    /**
     * Without internet the network dialog is shown; its retry calls back here and its cancel
     * finishes the activity.
     */
    private fun checkNetworkAndLoad() {
        val hasInternet = DeviceUtil.hasInternetAccess(this)
        if (hasInternet) {
            loadAssets()
        } else if (!hasInternet) {
            showNetworkErrorDialog()
        }
    }

    /**
     * The reload flag and cached assets are read before the request, so SplashViewModel can choose
     * between a blocking fetch and returning the cache at once. Successful data is saved with
     * false as the second argument and leads to loadAppConfig; a failure or null data goes to
     * showErrorDialog.
     */
    private fun loadAssets() {
        viewModel.loadAdId()

        Timber.d("Start Loading Assets")
        val shouldReload = THApplication.isReloading
        val oldAssetsContainer = AssetManager.getAssets()

        viewModel.assetsResponse.observe(this, Observer { response ->
            if (response.status == THSingleResponse.Status.SUCCESS && response.data != null) {
                Timber.d("Loading Assets Finished")

                AssetManager.saveAssets(response.data, false)

                loadAppConfig()
            } else {
                Timber.e("Error Loading Assets")
                showErrorDialog(response.errorResponse)
            }
        })

        viewModel.loadAssets(oldAssetsContainer, shouldReload)
    }

    private fun loadAppConfig() {
        Timber.d("Start Loading App Config")
        val oldAppConfig = AssetManager.getAppConfig()

        // The config is saved only when the response carries data, and isNetworkResponse tells
        // AssetManager whether it came from the server or the cache.
        viewModel.loadAppConfig(oldAppConfig).observe(this, Observer { response ->
            if (response != null && response.isSuccess) {
                Timber.d("Loading App Config Finished")

                response.data?.let {
                    AssetManager.saveAppConfig(it, response.isNetworkResponse)
                }

                // checkUpgrade returns true only when it has shown an upgrade dialog. In that case
                // the stored app config is removed and startup halts, resuming only if the
                // optional dialog's reject button calls processIntent.
                if (!checkUpgrade()) {

                    processIntent()
                } else {
                    SharedPreferencesUtil.removeAppConfig()
                }
            } else {
                Timber.e("Error Loading App Config")
                showErrorDialog(response.errorResponse)
            }
        })
    }

    /**
     * Shows a dialog only when title, message and accept text are all present, and mustUpdate wins
     * over shouldPrompt. The mandatory dialog has only an update button and cannot be cancelled,
     * so the user cannot get past it. An optional prompt also needs reject text; without it, or
     * with a missing field, the method returns false and startup continues.
     */
    private fun checkUpgrade(): Boolean {
        val upgrades = AssetManager.getUpgrades()

        if (upgrades != null) {
            Timber.d("Checking if app should be upgraded")

            val title = upgrades.title
            val message = upgrades.message
            val positiveButtonText = upgrades.acceptText
            val negativeButtonText = upgrades.rejectText

            if (title != null && message != null && positiveButtonText != null) {
                if (upgrades.mustUpdate) {
                    THInsightsManager.logMessage("Found mandatory upgrade")

                    val upgradeDialog = AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveButtonText) { dialog, which -> GeneralUtils.updateApp(this) }
                        .create()

                    upgradeDialog.setCancelable(false)
                    upgradeDialog.setCanceledOnTouchOutside(false)

                    upgradeDialog.show()

                    return true
                } else if (upgrades.shouldPrompt) {
                    THInsightsManager.logMessage("Found optional upgrade")

                    if (negativeButtonText != null) {
                        val upgradeDialog = AlertDialog.Builder(this)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(positiveButtonText) { dialog, which -> GeneralUtils.updateApp(this) }
                            .setNegativeButton(negativeButtonText) { dialog, which -> processIntent() }
                            .create()

                        upgradeDialog.setCancelable(false)
                        upgradeDialog.setCanceledOnTouchOutside(false)

                        upgradeDialog.show()

                        return true
                    }
                }
            }

        } else {
            Timber.d("No Upgrades found")
        }

        return false
    }

    /**
     * Picks one deep link in priority order: intent data, then a deferred link cached on the
     * current user, then an app link carried in the intent. For example, a launch with intent data
     * ignores the cached user link, which stays cached for a later launch.
     */
    private fun processIntent() {
        var deepLinkData: Uri? = null
        val user = UserManager.getCurrentUser()
        var uriSource: String? = null
        val appLinkData = AppLinkData.createFromAlApplinkData(intent)

        try {
            deepLinkData = if (intent.data != null) {
                THInsightsManager.logDeeplink(intent.data!!)
                intent.data
            } else if (user != null && !TextUtils.isEmpty(user.deeplink)) {
                val deferredDeepLinkUri = Uri.parse(user.deeplink)
                THInsightsManager.logDeeplink(deferredDeepLinkUri)
                // Clearing the link and re-caching the user consumes the deferred link, so it is
                // used on one launch only.
                user.deeplink = null
                UserManager.cacheUser(user)
                uriSource = THAnalyticsSource.DEFERRED_DEEP_LINK.source
                deferredDeepLinkUri
            } else if (appLinkData != null) {
                val deepLinkUri = appLinkData.targetUri
                THInsightsManager.logDeeplink(deepLinkUri)
                uriSource = THAnalyticsSource.FB_LINK.source
                deepLinkUri
            } else {
                null
            }
        } catch (exception: Exception) {
            THInsightsManager.logException("Error processing intent extras", null, exception)
        }

        deepLinkData?.let {
            Timber.d("Incoming deeplink data: $it")
        }

        THAdAnalytics.provider.trackActivity(this)

        // Signup query parameters are kept only when there is no current user; they later reach
        // RegistrationActivity or the home intent.
        if (user == null && deepLinkData != null && deepLinkData!!.isSignupParamsLink()) {
            viewModel.saveDeepLinkParams(deepLinkData!!)
        }

        // An unhandled link triggers the deferred app link lookup, whose result returns through
        // observeAppLinks.
        if (!handleDeepLink(deepLinkData, uriSource)) {
            viewModel.fetchDeferredDeepLink()
        }
    }

    /**
     * A logged-in user is re-authenticated with the stored secret before going home, and a null
     * response does nothing. Without a login, the React registration experiment decides between
     * home and native registration.
     */
    private fun validateUser() {
        if (UserManager.isLoggedIn) {
            viewModel.fetchUserData(UserManager.getCurrentUser()!!).observe(this, Observer { response ->
                response?.let {
                    if (response.isSuccess && response.data != null) {
                        UserManager.storeUser(response.data!!, response.isNetworkResponse)
                        startHome()
                    } else {
                        showErrorDialog(response.errorResponse)
                    }
                }
            })
        } else if (ExperimentManager.isReactRegistrationEnabled) {
            startHome()
        } else {
            startRegistration()
        }
    }

    private fun startRegistration() {
        Timber.d("Starting registration")
        val registrationIntent = RegistrationActivity.createIntent(this@SplashActivity, viewModel.deepLinkParams)
        startActivity(registrationIntent)
        finish()
    }

    /**
     * Only a non-network error with a message is shown, and dismissing it logs out. Any other
     * failure shows nothing and leaves the splash screen up.
     */
    private fun showErrorDialog(response: ErrorResponse?) {
        Timber.d("Showing failure dialog...")

        if (response != null && !response.isNetworkError && !TextUtils.isEmpty(response.error)) {
            AlertDialog.Builder(this)
                .setTitle(R.string.alert_errors)
                .setMessage(response.error)
                .setOnDismissListener { LogoutTask.logout(this, this) }
                .setNeutralButton(R.string.label_ok, null)
                .show()
        }
    }

    private fun showNetworkErrorDialog() {
        Timber.d("Showing network failure dialog...")

        NetworkErrorDialogFragment.show(supportFragmentManager, object : OnRetryListener {
            override fun onRetry() {
                // Connectivity is checked again, so the dialog returns while the server is away.
                checkNetworkAndLoad()
            }

            override fun onCancel() {
                finish()
            }
        })
    }

    /**
     * The flags clear the existing task, so Back from home does not return to the splash.
     */
    private fun startHome() {
        Timber.d("Starting Home...")

        THAdAnalytics.provider.trackEvent(UserManager.getUserId())

        val homeIntent = NavigationActivity.newIntent(this).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }

        // Each signup parameter is copied as a string into a bundle stored under "signup_params".
        if (viewModel.deepLinkParams != null) {
            val signupBundle = bundleOf()
            viewModel.deepLinkParams?.let {
                for ((key, value) in it) {
                    signupBundle.putString(key, value)
                }

            }

            homeIntent.putExtra("signup_params", signupBundle)
            Timber.d("Sign up with params: ${signupBundle.toString()}")
        }

        startActivity(homeIntent)
        finish()
    }

    /**
     * Returns true and finishes the splash only for a non-null, non-home link that
     * tryHandleDeepLink accepted. A home link or null returns false, so the caller goes on with
     * normal startup.
     */
    private fun handleDeepLink(deepLinkData: Uri?, source: String?): Boolean {
        if (deepLinkData != null && deepLinkData.isNotHomeLink()) {

            if (tryHandleDeepLink(deepLinkData, source)) {
                finish()
                return true
            }
        }

        return false
    }

    /**
     * A posted AppLinkData is tried with the FB_DF_LINK source; a null value, or a link that is
     * not handled, leads to validateUser.
     */
    private fun observeAppLinks() {
        viewModel.appLinkData.observe(this, Observer {
            if (it != null) {
                val deepLinkUri = it.targetUri
                if (!handleDeepLink(deepLinkUri, THAnalyticsSource.FB_DF_LINK.source)) {
                    validateUser()
                }

            } else {
                validateUser()
            }
        })
    }
}
