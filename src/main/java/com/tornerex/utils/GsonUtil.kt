package com.tornerex.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.tornerex.content.deserializer.UserDeserializer
import com.tornerex.domain.model.user.User
import retrofit2.converter.gson.GsonConverterFactory

object GsonUtil {
    /**
     * Both instances share this pattern, so dates are read and written with numeric offsets such
     * as +0000.
     */
    private var dateFormat = "yyyy-MM-dd'T'HH:mm:ssZ"

    @JvmStatic
    val gson: Gson = GsonBuilder()
            .setDateFormat(dateFormat)
            .registerTypeAdapter(User::class.java, UserDeserializer)
            .create()

    /**
     * Same date handling as gson, but without the User deserializer.
     */
    val plainGson: Gson = GsonBuilder()
            .setDateFormat(dateFormat)
            .create()

    fun createConverterFactory(): GsonConverterFactory {
        return GsonConverterFactory.create(gson)
    }

}
