/*
 * Background job that fetches the assets container from the user API and saves it as JSON under
 * the "assets" key in the default shared preferences. A null result or any exception asks
 * WorkManager to retry.
 */
package com.tornerex.api.workmanager

import android.content.Context
import android.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.tornerex.api.TornerexAPI
import com.tornerex.domain.repository.UserManager
import com.tornerex.managers.AssetsContainer
import com.tornerex.domain.model.user.User
import com.tornerex.utils.GsonUtil
import timber.log.Timber

class AssetsWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        try {
            val service = TornerexAPI.getUserApiService()

            // An error answer or a failed connection throws here and is retried below.
            val assets: AssetsContainer? = service.getAssets().blockingGet()

            // The user is read after the fetch returns, so the sign-in check below reflects who is
            // signed in at save time rather than when the request started.
            val user: User? = UserManager.getCurrentUser()

            return if (assets != null) {
                val gson = GsonUtil.gson
                // Stamped with the fetch time.
                assets.lastSavedTime = System.currentTimeMillis()

                // Only persist the assets for a signed-in user
                if (!user?.secret.isNullOrEmpty()) {
                    PreferenceManager.getDefaultSharedPreferences(applicationContext)
                            .edit().putString("assets", gson.toJson(assets)).apply()
                }

                Timber.d("Assets Updated in the background")

                // Success is returned even when no user was signed in and nothing was written.
                Result.success()
            } else {
                Timber.e("Error updating assets in the background")
                Result.retry()
            }
        } catch (e: Exception) {
            Timber.d(e, "Error updating assets in the background")
            return Result.retry()
        }
    }
}
