/*
 * Gson adapter that turns a JSON string value into a Status by passing the text to
 * Status.parseFrom.
 */
package com.tornerex.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.tornerex.models.Status;

import java.lang.reflect.Type;

public class StatusDeserializer implements JsonDeserializer<Status> {
    @Override
    public Status deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // deserialize only forwards, so deserializeStatus can also be called directly with the
        // same arguments.
        return deserializeStatus(json, typeOfT, context);
    }

    public Status deserializeStatus(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return Status.parseFrom(json.getAsString());
    }
}
