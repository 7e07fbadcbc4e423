/*
 * Turns a base URL and an OkHttpClient into a Retrofit-generated RoktAPI implementation.
 */
package com.rokt.roktsdk.internal.dagger.singleton

import com.rokt.roktsdk.internal.api.RoktAPI
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object NetworkModuleBuilder {

    fun createRoktApi(
        okHttpClient: OkHttpClient,
        baseUrl: String
    ): RoktAPI {
        // Calls can return RxJava 2 types, and bodies are converted with a new Gson rather than
        // AppModule's shared one; Retrofit throws if the base URL cannot be parsed.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(RoktAPI::class.java)
    }
}
