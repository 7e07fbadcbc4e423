/*
 * Turns JSON into a User. A null or non-object value is logged with a UserDeserializerException
 * and yields an empty User. Otherwise plainGson parses it, and when the parsed reactJson is null
 * or empty, it is set to the whole object serialized without its react_json key. That key is
 * removed from the input object itself.
 */
package com.tornerex.content.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.tornerex.analytics.THInsightsManager
import com.tornerex.domain.model.user.User
import com.tornerex.utils.GsonUtil
import com.tornerex.utils.isJsonNotNull
import java.lang.reflect.Type

object UserDeserializer : JsonDeserializer<User> {

  @Throws(JsonParseException::class)
  override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): User {
    if (!json.isJsonNotNull() || !json.isJsonObject) {
      THInsightsManager.logError("Invalid user", exception = UserDeserializerException("JSON: $json"))
      return User()
    } else {
      val gson = GsonUtil.plainGson
      val user: User? = if (json.isJsonNotNull()) {
        gson.fromJson<User>(json, object : TypeToken<User>() {}.type)
      } else null
      return user?.apply {
        // isEmpty() != false holds for both a null and an empty string.
        if (reactJson?.isEmpty() != false) {
          val modifiedJson = json.asJsonObject
          modifiedJson.remove("react_json")
          reactJson = modifiedJson.toString()
        }
      } ?: User()
    }
  }

}
