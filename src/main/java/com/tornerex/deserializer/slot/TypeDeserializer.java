/*
 * Gson adapter that converts a slot element's JSON type string, such as "bid-button", into the
 * matching Element.Type constant.
 */
package com.tornerex.deserializer.slot;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.tornerex.model.slot.Element;
import com.tornerex.utils.Logger;

import java.lang.reflect.Type;

public class TypeDeserializer implements JsonDeserializer<Element.Type> {
    @Override
    public Element.Type deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Forwards unchanged to deserializeElementType, which holds the mapping.
        return deserializeElementType(json, typeOfT, context);
    }

    public Element.Type deserializeElementType(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        final Element.Type ret;

        final String type = json.getAsString();
        // Keys are the hyphenated wire names and must match exactly; for example "buy-now-button"
        // gives BuyNowButton, but "buyNowButton" gives null.
        switch (type) {
            case "text":
                ret = Element.Type.Text;
                break;
            case "image":
                ret = Element.Type.Image;
                break;
            case "link":
                ret = Element.Type.Link;
                break;
            case "bid-button":
                ret = Element.Type.BidButton;
                break;
            case "buy-now-button":
                ret = Element.Type.BuyNowButton;
                break;
            case "refresh-button":
                ret = Element.Type.RefreshButton;
                break;
            case "countdown":
                ret = Element.Type.Countdown;
                break;
            case "array":
                ret = Element.Type.Array;
                break;
            default:
                // Unrecognized types become null instead of failing the parse, and the unknown
                // string is only written through Logger.d, so callers holding an Element.Type must
                // handle null.
                ret = null;
                if (json != null) {
                    Logger.d("Unknown ElementId: " + type);
                } else {
                    Logger.d("json value is null");
                }
                break;
        }

        return ret;
    }
}
