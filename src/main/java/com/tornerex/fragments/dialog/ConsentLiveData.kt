/*
 * Runs the consent network calls and the logout, and publishes each outcome as a ConsentUIModel
 * for the dialog. On success the cached user is updated before the value is set, so a follow-up
 * read of UserManager already sees the new flags. A failure becomes an errorResponse model when
 * the throwable is an ErrorResponse, and a throwable model otherwise.
 */
package com.tornerex.fragments.dialog

import androidx.lifecycle.LiveData
import com.tornerex.THApplication
import com.tornerex.api.TornerexAPI
import com.tornerex.domain.repository.UserManager
import com.tornerex.features.home.asynctasks.LogoutTask
import com.tornerex.features.home.asynctasks.LogoutTaskListener
import com.tornerex.services.rest.objects.ErrorResponse
import com.tornerex.utils.THCallback
import retrofit2.Call
import retrofit2.Response

class ConsentLiveData : LiveData<ConsentUIModel>() {

    fun giveConsent() {
        TornerexAPI.service.consent("signup")
            .enqueue(object : THCallback<Any>() {
                override fun onSuccess(call: Call<Any>?, response: Response<Any>, body: Any) {
                    val user = UserManager.getCurrentUser()
                    user?.let {
                        // Clearing both flags makes showConsentDialogIfNeeded return false from
                        // now on.
                        user.isConsentWithdrawn = false
                        user.isConsentNeeded = false
                        UserManager.cacheUser(user)
                    }
                    // LiveData allows setting value only on the main thread, where Retrofit's
                    // enqueue delivers callbacks on Android.
                    value = ConsentUIModel(isConsent = true)
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    value = if (t is ErrorResponse) ConsentUIModel(errorResponse = t)
                        else ConsentUIModel(throwable = t)
                }
            })
    }

    fun withdrawConsent() {
        TornerexAPI.service.withdrawConsent("signup")
            .enqueue(object : THCallback<Any>() {
                override fun onSuccess(call: Call<Any>?, response: Response<Any>, body: Any) {
                    val user = UserManager.getCurrentUser()
                    user?.let {
                        // Only the withdrawn flag changes, so the dialog can be shown again in its
                        // withdrawn form.
                        user.isConsentWithdrawn = true
                        UserManager.cacheUser(user)
                    }
                    value = ConsentUIModel(isConsentWithdrawn = true)
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    value = if (t is ErrorResponse) ConsentUIModel(errorResponse = t)
                        else ConsentUIModel(throwable = t)
                }
            })
    }

    fun logout() {
        LogoutTask.logout(THApplication.appContext, object : LogoutTaskListener {
            override fun onLogoutFinished() {
                // A value is published only once logout finishes.
                value = ConsentUIModel(logout = true)
            }
        })
    }

    companion object
}
