/*
 * Provides the app's shared Gson instances and the Retrofit converters built on them. The main
 * instance registers custom deserializers for the user, status, slot and search-refine models. The
 * plain instance uses only the same date format. Both Retrofit 2 and Retrofit 1 converters wrap
 * the main instance, so every response is parsed with the same adapters.
 */
package com.tornerex.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.tornerex.content.deserializer.UserDeserializer
import com.tornerex.deserializer.StatusDeserializer
import com.tornerex.deserializer.slot.StateDeserializer
import com.tornerex.deserializer.slot.TypeDeserializer
import com.tornerex.deserializer.slot.ValueDeserializer
import com.tornerex.domain.model.user.User
import com.tornerex.model.slot.Element
import com.tornerex.model.slot.State
import com.tornerex.model.slot.Value
import com.tornerex.models.SearchRefine
import com.tornerex.models.SearchRefineDeserializer
import com.tornerex.models.Status
import retrofit.converter.GsonConverter
import retrofit2.converter.gson.GsonConverterFactory

object GsonUtil {
    /**
     * Dates carry a numeric offset, for example "2020-01-01T10:00:00+0000".
     */
    private var dateFormat = "yyyy-MM-dd'T'HH:mm:ssZ"

    @JvmStatic
    val gson: Gson = GsonBuilder()
            .setDateFormat(dateFormat)
            .registerTypeAdapter(User::class.java, UserDeserializer)
            // the older generation's models
            .registerTypeAdapter(Status::class.java, StatusDeserializer())
            .registerTypeAdapter(State::class.java, StateDeserializer())
            .registerTypeAdapter(Element.Type::class.java, TypeDeserializer())
            .registerTypeAdapter(Value::class.java, ValueDeserializer())
            .registerTypeAdapter(SearchRefine::class.java, SearchRefineDeserializer())
            .create()

    /**
     * Has no custom adapters, so the registered types are parsed by reflection.
     */
    val plainGson: Gson = GsonBuilder()
            .setDateFormat(dateFormat)
            .create()

    fun createConverterFactory(): GsonConverterFactory {
        // Retrofit 2 responses share the adapters of the main gson.
        return GsonConverterFactory.create(gson)
    }

    /**
     * The older REST client's converter (Retrofit 1).
     */
    @JvmStatic
    fun getGsonConverter(): GsonConverter = GsonConverter(gson)

    /**
     * Malformed JSON throws JsonSyntaxException; a null or empty string gives null, despite the
     * non-null return type.
     */
    @JvmStatic
    fun <T> fromJson(json: String?, type: Class<T>): T = gson.fromJson(json, type)
}
