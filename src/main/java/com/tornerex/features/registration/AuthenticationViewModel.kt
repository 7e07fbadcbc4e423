/*
 * Exposes the authentication calls for the registration screens, passing each one to
 * UserRepository. Login and sign-up methods hand back the repository's THLiveData for the caller
 * to observe. Assets are loaded through an Rx Single and posted into assetsLiveData instead. That
 * subscription is kept in compositeDisposable so it is disposed together with the view model.
 */
package com.tornerex.features.registration

import androidx.lifecycle.MutableLiveData
import com.tornerex.api.THLiveData
import com.tornerex.api.THSingleResponse
import com.tornerex.api.THSingleResponseTransformer
import com.tornerex.base.viewModel.THViewModel
import com.tornerex.domain.model.user.User
import com.tornerex.domain.repository.UserRepository
import com.tornerex.features.registration.model.RegistrationInfo
import com.tornerex.managers.AppConfig
import com.tornerex.managers.AssetsContainer
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class AuthenticationViewModel(private val userRepository: UserRepository) : THViewModel() {

    /**
     * Only loadAssets writes this. LiveData keeps the latest value, so an observer added later
     * still receives the last response.
     */
    val assetsLiveData: MutableLiveData<THSingleResponse<AssetsContainer>> = MutableLiveData()

    /**
     * Not cached here: each read returns whatever userRepository.getAppConfig() returns.
     */
    val appConfigLiveData: THLiveData<AppConfig>
        get() {
            return userRepository.getAppConfig()
        }

    fun loginWithToken(token: String, isSignUp: Map<String, String>?): THLiveData<User> {
        // Passes the token to the repository's Facebook login.
        return userRepository.loginWithFacebook(token, isSignUp)
    }

    fun signUpWithToken(token: String, isSignUp: Map<String, String>?): THLiveData<User> {
        // Passes the token to the repository's Google login.
        return userRepository.loginWithGoogle(token, isSignUp)
    }

    fun register(info: RegistrationInfo): THLiveData<User> {
        return userRepository.signUp(info)
    }

    fun loginWithEmail(email: String, password: String, isSignUp: Map<String, String>?): THLiveData<User> {
        return userRepository.loginWithEmail(email, password, isSignUp)
    }

    fun requestUserByToken(token: Map<String, String>): Single<User> {
        return userRepository.reauthenticate(token)
    }

    fun loadAssets() {
        // THSingleResponseTransformer wraps the result in a THSingleResponse. observeOn runs the
        // value assignment on the main thread, which setValue requires.
        userRepository.getAssets()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(THSingleResponseTransformer())
                .subscribeBy(
                        onSuccess = { response ->
                            assetsLiveData.value = response
                        }
                )
                .addTo(compositeDisposable)
    }

    fun verifyEmail(email: String) {
        // Enqueues a password-reset request for the email, and its result is not reported back to
        // any caller.
        userRepository.resetPassword(email).enqueue()
    }
}
