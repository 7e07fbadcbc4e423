/*
 * Supplies app-wide singletons to the dependency graph from a base URL and a RoktAppConfig given
 * at construction. The OkHttpClient it builds sends each request first through a header
 * interceptor, then through any interceptors that DebugUtils returns. The header interceptor
 * stamps JSON content headers plus SDK, OS, device, package, tag and locale values, most of them
 * read from the config. The base URL and the client feed NetworkModule when it builds the API.
 */
package com.rokt.roktsdk.internal.dagger.singleton

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import com.rokt.roktsdk.internal.util.DebugUtils
import com.rokt.roktsdk.internal.util.Logger
import com.rokt.roktsdk.internal.util.Utils
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.OkHttpClient

@Module
class AppModule(
    private val baseUrl: String,
    private val appConfig: RoktAppConfig
) {

    companion object {
        /**
         * Lives in the companion object, so one instance is shared by all holders of AppModule
         * without going through the graph.
         */
        val gson: Gson = Gson()
    }

    @Provides
    @Singleton
    fun provideBaseUrl() = baseUrl

    /**
     * Not scoped, but every call returns the same Application held by the config.
     */
    @Provides
    fun context(): Context {
        return appConfig.application
    }

    @Provides
    @Singleton
    fun provideRoktAppConfig() = appConfig

    @Provides
    @Singleton
    fun provideDebugBuildStatus(): Boolean {
        // Always false here, so anything injected with this Boolean sees a non-debug build.
        return false
    }

    @Provides
    @Singleton
    fun provideRequestTimeoutMillis(): Long {
        // A fixed 9000 ms default.
        return 9000
    }

    @Singleton
    @Provides
    fun provideNetworkClient(debugUtils: DebugUtils, logger: Logger): OkHttpClient =
        OkHttpClient.Builder().apply {
            connectTimeout(30L, TimeUnit.SECONDS)
            readTimeout(30L, TimeUnit.SECONDS)
            writeTimeout(30L, TimeUnit.SECONDS)
            cache(null)
            // Added before the debug interceptors, so those run afterwards and see the request
            // with these headers already attached.
            addInterceptor(getRequestHeaderInterceptor(logger))

            debugUtils.getNetworkInterceptors().forEach {
                addInterceptor(it)
            }
        }.build()

    /**
     * Rebuilds the request on every call, so locale and config values are read per request rather
     * than once.
     */
    private fun getRequestHeaderInterceptor(logger: Logger) =
        Interceptor { chain ->
            logger.log("NETWORK", "LAUNCHING REQUEST")

            val request = chain.request().newBuilder().apply {
                addHeader("Accept", "application/json")
                addHeader("Content-Type", "application/json")
                addHeader("rokt-sdk-version", "3.5.0")
                addHeader("rokt-os-type", "Android")
                addHeader("rokt-os-version", Build.VERSION.RELEASE)
                // Falls back to N/A when the device name comes back null.
                addHeader(
                    "rokt-device-model",
                    Utils.getDeviceName() ?: "N/A"
                )
                addHeader("rokt-package-name", appConfig.clientPackageName)
                addHeader("rokt-package-version", appConfig.appVersion)
                addHeader("rokt-tag-id", appConfig.roktTagId)
                // On API 24 and up this takes the first entry of the locale list, and below that
                // the single legacy locale; toString gives a form such as en_US.
                addHeader(
                    "rokt-ui-locale",
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // SDK level >= 24 (Android version >= 7.0)
                        appConfig.application.resources.configuration.locales.get(0)
                    } else {
                        @Suppress("DEPRECATION")
                        appConfig.application.resources.configuration.locale
                    }.toString()
                )
            }

            // Forwards the rebuilt request down the chain and returns its response as is.
            chain.proceed(request.build())
        }
}
