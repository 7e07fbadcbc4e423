package com.tornerex.api.workmanager

import android.content.Context
import android.preference.PreferenceManager
import androidx.work.Worker
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.tornerex.api.TornerexAPI
import com.tornerex.domain.repository.UserManager
import com.tornerex.managers.AssetsContainer
import com.tornerex.domain.model.user.User
import com.tornerex.utils.GsonUtil
import com.tornerex.utils.isJsonNotNull
import retrofit2.Call
import timber.log.Timber

/**
 * Fetches assets and stores them in default shared preferences under the key "assets".
 */
class AssetsWorker : Worker() {

    override fun doWork(): WorkerResult {
        try {
            val service = TornerexAPI.getUserAPIService()

            val call: Call<JsonElement> = service.getAssets()
            val response = call.execute()

            val context: Context = applicationContext
            // Read after the request completes, so a sign-out during the call stops the write
            // below.
            val user: User? = UserManager.getCurrentUser()

            return if (response != null && response.isSuccessful && response.body() != null) {
                val gson = GsonUtil.getGlobalGsonInstance()
                val jsonElement = response.body()
                // A JSON null body leaves assets null; Gson then serializes it as the text "null".
                val assets: AssetsContainer? = if (jsonElement != null && jsonElement.isJsonNotNull()) {
                    gson.fromJson<AssetsContainer>(jsonElement, object : TypeToken<AssetsContainer>() {}.type)
                } else {
                    null
                }
                // Stamped with the fetch time; skipped when assets is null.
                assets?.lastUpdated = System.currentTimeMillis()

                // Only persist the assets for a signed-in user
                if (!user?.secret.isNullOrEmpty()) {
                    PreferenceManager.getDefaultSharedPreferences(applicationContext)
                            .edit().putString("assets", gson.toJson(assets)).apply()
                }

                Timber.d("Assets Updated in the background")

                WorkerResult.SUCCESS
            } else {
                Timber.e("Error updating assets in the background")
                // Unsuccessful or empty responses and any exception return RETRY so WorkManager
                // reschedules.
                WorkerResult.RETRY
            }
        } catch (e: Exception) {
            Timber.d(e, "Error updating assets in the background")
            return WorkerResult.RETRY
        }
    }
}
