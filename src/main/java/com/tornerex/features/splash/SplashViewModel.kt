/*
 * Holds the splash screen's loading state: assets through assetsResponse, app config and user
 * re-authentication as THLiveData, and deferred app links posted to appLinkData. Signup query
 * parameters collect in deepLinkParams, from both the activity and the deferred-link callback.
 */
package com.tornerex.features.splash

import android.net.Uri
import android.util.ArrayMap
import androidx.lifecycle.MutableLiveData
import com.facebook.applinks.AppLinkData
import com.tornerex.THApplication
import com.tornerex.analytics.THInsightsManager
import com.tornerex.api.NetworkUtils
import com.tornerex.api.THLiveData
import com.tornerex.api.THSingleResponse
import com.tornerex.api.THSingleResponseTransformer
import com.tornerex.api.TornerexAPI
import com.tornerex.base.viewModel.THViewModel
import com.tornerex.domain.model.user.User
import com.tornerex.domain.repository.UserManager
import com.tornerex.domain.repository.UserRepository
import com.tornerex.managers.AppConfig
import com.tornerex.managers.AssetManager
import com.tornerex.managers.AssetsContainer
import com.tornerex.push.isSignupParamsLink
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.doAsync
import timber.log.Timber

class SplashViewModel(private val userRepository: UserRepository) : THViewModel() {

    val appLinkData = MutableLiveData<AppLinkData>()
    val deepLinkParams = ArrayMap<String, String?>()
    val assetsResponse = MutableLiveData<THSingleResponse<AssetsContainer>>()

    fun fetchUserData(user: User): THLiveData<User> =
        userRepository.reauthenticateLive(user.secret ?: "")

    /**
     * Fetches assets and waits when a reload is requested, nothing is cached, or the cache needs a
     * refresh, and then publishes the result on the main thread. Otherwise it publishes the cached
     * assets as SUCCESS at once and refreshes them on an IO thread without holding up startup.
     */
    fun loadAssets(oldAssetsContainer: AssetsContainer?, shouldReload: Boolean) {
        if (shouldReload || oldAssetsContainer == null || oldAssetsContainer.needsRefresh()) {
            Timber.d("Assets ! Should Reload Now")
            userRepository.getAssets()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(THSingleResponseTransformer())
                .subscribeBy { response ->
                    assetsResponse.value = response
                }.addTo(compositeDisposable)

        } else {
            Timber.d("Assets ! Reload in the background")
            loadAssetsInBackground()
            assetsResponse.value = THSingleResponse(AssetManager.getAssets(), THSingleResponse.Status.SUCCESS)
        }
    }

    /**
     * Returns the repository's LiveData when no config is cached or the cache needs a refresh;
     * otherwise returns LiveData holding the cached config.
     */
    fun loadAppConfig(oldAppConfig: AppConfig?): THLiveData<AppConfig> =
        if (oldAppConfig == null || oldAppConfig.needsRefresh()) {
            Timber.d("App Config ! Should Reload Now")
            userRepository.getAppConfig()
        } else {
            THLiveData.fromData(oldAppConfig)
        }

    fun loadAdId() = doAsync {
        Timber.d("Loading Ad Id...")

        // Load ad id
        NetworkUtils.fetchAdvertisingId()
    }

    /**
     * Saves with true as the second argument, unlike the blocking path in SplashActivity; failures
     * are only logged.
     */
    private fun loadAssetsInBackground() {
        TornerexAPI.getUserApiService().getAssets()
            .compose(THSingleResponseTransformer())
            .subscribeOn(Schedulers.io())
            .subscribeBy {
                if (it.status == THSingleResponse.Status.SUCCESS && it.data != null) {
                    // Only store the assets while the current user has a secret
                    if (!UserManager.getCurrentUser()?.secret.isNullOrEmpty()) {
                        AssetManager.saveAssets(it.data, true)
                    }
                    Timber.d("Assets Updated in the background")
                } else {
                    Timber.d(it.exception, "Error updating assets.")
                }
            }
    }

    /**
     * The callback posts exactly once. A non-signup link is posted as is; a signup-params link is
     * saved and then null is posted, as it is when no link exists, so the observer goes on to user
     * validation. postValue is used because it can be called from any thread.
     */
    fun fetchDeferredDeepLink() {
        AppLinkData.fetchDeferredAppLinkData(THApplication.appContext, object : AppLinkData.CompletionHandler {
            override fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) {
                appLinkData?.let {
                    val deferredDeepLink = it.targetUri
                    if (deferredDeepLink != null) {
                        THInsightsManager.logDeeplink(deferredDeepLink, true)
                        if (deferredDeepLink.isSignupParamsLink()) {
                            saveDeepLinkParams(deferredDeepLink)
                        } else {
                            this@SplashViewModel.appLinkData.postValue(it)
                            return
                        }
                    }
                }

                this@SplashViewModel.appLinkData.postValue(null)
            }
        })
    }

    /**
     * Each query name maps to its first value, and later calls overwrite matching keys: "?a=1&b=2"
     * followed by "?a=3" leaves a=3 and b=2.
     */
    fun saveDeepLinkParams(deepLink: Uri) {
        deepLink.queryParameterNames.forEach {
            deepLinkParams[it] = deepLink.getQueryParameter(it)
        }
    }
}
