/*
 * Gson adapter for slot values, which arrive either as a JSON array of nested slots or as a single
 * number.
 */
package com.tornerex.deserializer.slot;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.tornerex.model.slot.Slot;
import com.tornerex.model.slot.Value;
import com.tornerex.utils.GsonUtil;

import java.lang.reflect.Type;
import java.util.List;

public class ValueDeserializer implements JsonDeserializer<Value> {

    /**
     * TypeToken keeps the generic List<Slot> type that a class literal would lose, so Gson builds
     * a Slot for each array item.
     */
    private Type valueType = new TypeToken<List<Slot>>() {
    }.getType();

    @Override
    public Value deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return deserializeValue(json, typeOfT, context);
    }

    public Value deserializeValue(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        if (json.isJsonArray()) {
            return new Value((List) GsonUtil.getGson().fromJson(json.toString(), valueType));
        } else {
            // Any non-array element is read as a long; a non-numeric string makes getAsLong throw
            // NumberFormatException.
            return new Value(Long.valueOf(json.getAsLong()));
        }
    }
}
