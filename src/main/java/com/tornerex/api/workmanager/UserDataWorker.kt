/*
 * Background job that re-authenticates the stored user with its secret and saves the returned
 * user, stamped with the current time, to preferences. With no stored user or secret it fails at
 * once and is not retried. A failed response, an empty body or any exception asks WorkManager to
 * retry.
 */
package com.tornerex.api.workmanager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.tornerex.api.TornerexAPI
import com.tornerex.domain.repository.UserManager
import com.tornerex.domain.model.user.User
import timber.log.Timber

class UserDataWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        try {
            val service = TornerexAPI.getUserApiService()
            val userFromSharedPreferences : User? = UserManager.getCurrentUser()

            val secret: String = userFromSharedPreferences?.secret ?: return Result.failure()

            val userResponse = service.postReauthenticate(secret).execute()


            // The user is read again after the network call, so a sign-out during the request is
            // seen and the save below is skipped.
            val user: User? = UserManager.getCurrentUser()


            if (userResponse != null && userResponse.isSuccessful && userResponse.body() != null) {
                val newUser = userResponse.body()
                newUser!!.lastSavedTime = System.currentTimeMillis()
                // Only save if the user is still signed in
                if (user != null && user.secret != null) {
                    UserManager.saveUserToPreferences(applicationContext, newUser)
                }
                Timber.d("User Updated in the background")
            } else {
                Timber.e("Error updating user data in the background")
                return Result.retry()
            }
        } catch (e: Exception) {
            Timber.d(e, "Error updating user data in the background")
            return Result.retry()
        }

        // Also reached when the user signed out mid-request and nothing was saved.
        return Result.success()
    }
}
