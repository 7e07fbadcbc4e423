/*
 * Exposes a singleton RoktAPI by passing the shared OkHttpClient and base URL from AppModule to
 * NetworkModuleBuilder.
 */
package com.rokt.roktsdk.internal.dagger.singleton

import com.rokt.roktsdk.internal.api.RoktAPI
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Module
class NetworkModule {

    @Singleton
    @Provides
    fun provideRoktApi(okHttpClient: OkHttpClient, baseUrl: String): RoktAPI {
        return NetworkModuleBuilder.createRoktApi(okHttpClient, baseUrl)
    }
}
