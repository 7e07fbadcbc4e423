/*
 * Gson adapter that maps a slot state's JSON string onto the matching State constant.
 */
package com.tornerex.deserializer.slot;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.tornerex.model.slot.State;
import com.tornerex.utils.AnalyticsUtil;

import java.lang.reflect.Type;

public class StateDeserializer implements JsonDeserializer<State> {
    @Override
    public State deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Forwards unchanged, so deserializeState can also be called directly.
        return deserializeState(json, typeOfT, context);
    }

    public State deserializeState(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        final String stateName = json.getAsString();
        final State state;
        // Matching is exact and case-sensitive: "won" gives State.Won, while "Won" or "WON" falls
        // to the default branch.
        switch (stateName) {
            case "enabled":
                state = State.Enabled;
                break;
            case "disabled":
                state = State.Disabled;
                break;
            case "confirm":
                state = State.Confirm;
                break;
            case "bidding":
                state = State.Bidding;
                break;
            case "outbid":
                state = State.Outbid;
                break;
            case "winning":
                state = State.Winning;
                break;
            case "waiting":
                state = State.Waiting;
                break;
            case "won":
                state = State.Won;
                break;
            default:
                // An unknown name does not abort parsing: the field becomes null, and a
                // RuntimeException naming the value is passed to AnalyticsUtil.logException
                // without being thrown.
                state = null;
                AnalyticsUtil.logException(new RuntimeException("Unknown State: " + stateName));
                break;
        }
        return state;
    }
}
